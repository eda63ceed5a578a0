/*
 * Three-valued boolean for data values, with TRUE, FALSE and UNKNOWN as shared instances and
 * UNKNOWN holding a null value. or returns TRUE if either side is TRUE, and FALSE only when both
 * are FALSE. and returns TRUE only when both are TRUE, and FALSE if either is FALSE. Every other
 * mix gives UNKNOWN, and equalTo gives UNKNOWN whenever either side is UNKNOWN.
 */
package BelraNia;

public class TriState extends ScalarValue {
    public static TriState TRUE = new TriState(Boolean.TRUE);
    public static TriState FALSE = new TriState(Boolean.FALSE);
    public static TriState UNKNOWN = new TriState();

    public static TriState or(DataValue a, DataValue b) {
        if (a.equals(TRUE) || b.equals(TRUE)) {
            return TRUE;
        }
        if (a.equals(FALSE) && b.equals(FALSE)) {
            return FALSE;
        }
        return UNKNOWN;
    }

    public static TriState and(DataValue a, DataValue b) {
        if (a.equals(TRUE) && b.equals(TRUE)) {
            return TRUE;
        }
        if (a.equals(FALSE) || b.equals(FALSE)) {
            return FALSE;
        }
        return UNKNOWN;
    }

    public static TriState equalTo(DataValue a, DataValue b) {
        if (a.equals(UNKNOWN) || b.equals(UNKNOWN)) {
            return UNKNOWN;
        }
        if (a.equals(b)) {
            return TRUE;
        }
        return FALSE;
    }

    private TriState() {
        super(null, null);
    }

    private TriState(Boolean dt) {
        super(dt, dt == null ? ScalarValue.NULL_VALUE.toString() : dt.booleanValue() ? "true" : "false");
    }

    @Override
    public String toString() {
        return getValue() == null ? ScalarValue.NULL_VALUE.toString() : super.toString();
    }

    @Override
    public DataValue copy() throws Exception {
        Object result = getValue();
        // Returns a new instance holding the same value, not the shared constant.
        return result == null ? new TriState() : new TriState((Boolean) result);
    }

    @Override
    public int hashCode() {
        // Each state has a fixed hash: -2147483647 for UNKNOWN, Integer.MAX_VALUE for TRUE and 0
        // for FALSE. So two instances holding the same value hash alike.
        Object obj = getValue();
        if (obj == null) {
            return -2147483647;
        }
        if (((Boolean) obj).booleanValue()) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }
}
