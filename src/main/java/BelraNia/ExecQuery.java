package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * EXEC[UTE] procedure [@name =] value, ...; arguments without a name are taken by position.
 */
public class ExecQuery extends FromClause {
    private List<String> argumentNames = new ArrayList<String>();
    private ColumnList2<Session> arguments = new ColumnList2<Session>();

    public ExecQuery(SqlDialect dialect, TableReference procedure) {
        super(dialect);
        this.table = procedure;
        this.name = procedure == null ? null : procedure.getName();
    }

    public String getProcedureName() {
        return name;
    }

    /** The argument names without @, null where an argument is given by position. */
    public List<String> getArgumentNames() {
        return argumentNames;
    }

    public ColumnList2<Session> getArguments() {
        return arguments;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("EXEC ").append(table.toSql());
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i > 0 ? ", " : " ");
            if (argumentNames.get(i) != null) {
                sb.append('@').append(argumentNames.get(i)).append(" = ");
            }
            sb.append(arguments.get(i).toSql());
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        ExecQuery copy = new ExecQuery(dialect, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        ExecQuery s = (ExecQuery) source;
        argumentNames = new ArrayList<String>(s.argumentNames);
        arguments = new ColumnList2<Session>(s.arguments);
    }
}
