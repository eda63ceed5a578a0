/*
 * Names four query part kinds: nested join, nested query, simple table, join part.
 */
package BelraNia;

public enum QueryPartKind {
    NestedJoin, NestedQuery, SimpleTable, JoinPart
}
