package BelraNia;

/**
 * A parenthesised list of two or more expressions, (a, b, ...).
 */
public class ExpressionList extends Session {
    private final Session[] elements;

    public ExpressionList(Session[] elements) {
        this.elements = elements;
    }

    public Session[] getItems() {
        return elements;
    }

    @Override
    public boolean isConstant() {
        for (Session s : elements) {
            if (!s.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        for (Session s : elements) {
            s.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < elements.length; i++) {
            sb.append(i > 0 ? ", " : "").append(elements[i].toSql());
        }
        return sb.append(')').toString();
    }
}
