package BelraNia;

/**
 * A condition of two parts joined by an operator: left operator right (right may be null for a
 * unary operator).
 */
public abstract class BinaryCondition<O> extends Condition {
    protected final Session left;
    protected final O operator;
    protected final Session right;

    protected BinaryCondition(Session left, O operator, Session right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Session getLeft() {
        return left;
    }

    public Session getRight() {
        return right;
    }

    public O getOperator() {
        return operator;
    }

    @Override
    protected Session[] getParts() {
        return new Session[] { left, right };
    }
}
