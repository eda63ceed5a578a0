/*
 * A single callback that receives a ConnectionProperties object and may throw JsonException.
 */
package BelraNia;

public interface StatementVisitor {
    void apply(ConnectionProperties connectionProperties) throws JsonException;
}
