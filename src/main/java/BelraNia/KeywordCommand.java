package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement told by its leading keyword: CACHE and REPLICATE ([table] [SELECT ...]), SET name
 * = value, SHOW words [LIKE pattern], USE database, EXPLAIN statement, and BEGIN, COMMIT and
 * ROLLBACK.
 */
public class KeywordCommand extends FromClause {
    private final String keyword;
    private List<String> words = new ArrayList<String>();
    private Session value;
    private FromClause statement;

    public KeywordCommand(SqlDialect dialect, String keyword) {
        super(dialect);
        this.keyword = keyword.toUpperCase();
    }

    public String getKeyword() {
        return keyword;
    }

    /** SHOW: the words after SHOW, as written; SET: SESSION, GLOBAL or LOCAL when given. */
    public List<String> getWords() {
        return words;
    }

    /** SET: the value; SHOW: the LIKE pattern. */
    public Session getValue() {
        return value;
    }

    void setValue(Session value) {
        this.value = value;
    }

    /** CACHE, REPLICATE: the query; EXPLAIN: the statement explained. */
    public FromClause getStatement() {
        return statement;
    }

    void setStatement(FromClause statement) {
        this.statement = statement;
    }

    void setName(String name) {
        this.name = name;
    }

    void setTable(TableReference table) {
        this.table = table;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder(keyword);
        for (String w : words) {
            sb.append(' ').append(w);
        }
        if (table != null) {
            sb.append(' ').append(table.toSql());
        }
        if (name != null) {
            sb.append(' ').append(name);
        }
        if (value != null) {
            sb.append(keyword.equals("SHOW") ? " LIKE " : " = ").append(value.toSql());
        }
        if (statement != null) {
            sb.append(' ').append(statement.toSql());
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        KeywordCommand copy = new KeywordCommand(dialect, keyword);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        KeywordCommand s = (KeywordCommand) source;
        words = new ArrayList<String>(s.words);
        value = s.value;
        statement = s.statement;
    }
}
