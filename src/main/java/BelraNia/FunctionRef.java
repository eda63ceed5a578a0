package BelraNia;

/**
 * A function applied to its arguments; COUNT(*) has the single argument *.
 */
public class FunctionRef extends ColumnRef {
    private final ColumnList2<Session> arguments;
    private final boolean distinct;

    public FunctionRef(String name, ColumnList2<Session> arguments, boolean distinct) {
        super(name);
        this.arguments = arguments;
        this.distinct = distinct;
    }

    @Override
    public String getFunctionName() {
        return name;
    }

    public ColumnList2<Session> getArguments() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        visitor.visitExpression(this);
        for (Session arg : arguments) {
            arg.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder(name.toUpperCase()).append('(');
        if (distinct) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(arguments.get(i).toSql());
        }
        sb.append(')');
        return alias == null ? sb.toString() : sb + " AS " + quoteName(alias);
    }
}
