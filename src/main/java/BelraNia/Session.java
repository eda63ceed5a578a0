package BelraNia;

/**
 * A SQL expression. Its value is the one it has without a row: constants compute it, everything
 * else is unknown.
 */
public abstract class Session implements Cloneable {

    public ScalarValue getValue() {
        return TriState.UNKNOWN;
    }

    /** True when the value does not depend on a row or a parameter. */
    public boolean isConstant() {
        return false;
    }

    public void accept(NodeVisitor visitor) throws JsonException {
    }

    /** The SQL text of the expression. */
    public abstract String toSql();

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toSql();
    }

    static String quoteName(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals("*")) {
            return name;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_') || (i == 0 && Character.isDigit(c))) {
                return "[" + name.replace("]", "]]") + "]";
            }
        }
        return name;
    }
}
