/*
 * Marker interface extending BaseProvider without adding any members.
 */
package BelraNia;

public interface JsonProvider extends BaseProvider {
}
