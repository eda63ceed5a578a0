package BelraNia;

/**
 * A value computed from a SQL expression that can hand out a copy of itself.
 */
public interface DataValue {
    public DataValue copy() throws Exception;
}
