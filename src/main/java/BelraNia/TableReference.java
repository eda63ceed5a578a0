package BelraNia;

/**
 * A table of a statement: [catalog.][schema.]name [AS alias], or a subquery with an alias, and
 * the table joined to it.
 */
public class TableReference implements Cloneable {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private SelectQuery subquery;
    private TableReference nested;
    private String joinType;
    private TableReference joinTable;
    private Session joinCondition;

    public TableReference(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    public TableReference(String name) {
        this(null, null, name, null);
    }

    public TableReference(String catalog, String schema, String name) {
        this(catalog, schema, name, null);
    }

    /** A parenthesised FROM source, (a JOIN b ON ...). */
    public TableReference(TableReference nested) {
        this.nested = nested;
    }

    public TableReference(SelectQuery subquery, String alias) {
        this.subquery = subquery;
        this.alias = alias;
        this.name = alias;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return name;
    }

    /** The alias, or the name when there is none. */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    /** The tables of a parenthesised FROM source, or null. */
    public TableReference getNested() {
        return nested;
    }

    public boolean hasSubquery() {
        return subquery != null;
    }

    public SelectQuery getSubquery() {
        return subquery;
    }

    /** A derived table: a subquery in FROM. */
    public boolean hasDerived() {
        return subquery != null;
    }

    public FromClause getDerived() {
        return subquery;
    }

    /** A named table whose metadata can be looked up; not a subquery. */
    public boolean isResolvable() {
        return subquery == null && name != null && name.length() > 0;
    }

    public boolean hasJoin() {
        return joinTable != null;
    }

    public TableReference getJoinTable() {
        return joinTable;
    }

    /** INNER, LEFT, RIGHT, FULL or CROSS. */
    public String getJoinType() {
        return joinType;
    }

    public Session getJoinCondition() {
        return joinCondition;
    }

    public void setJoin(String type, TableReference table, Session condition) {
        joinType = type;
        joinTable = table;
        joinCondition = condition;
    }

    /** This table and the tables joined to it, in order. */
    public ColumnList2<TableReference> getTables() {
        ColumnList2<TableReference> list = new ColumnList2<TableReference>();
        for (TableReference t = this; t != null; t = t.joinTable) {
            list.add(t);
        }
        return list;
    }

    @Override
    public Object clone() {
        try {
            TableReference t = (TableReference) super.clone();
            if (joinTable != null) {
                t.joinTable = (TableReference) joinTable.clone();
            }
            if (nested != null) {
                t.nested = (TableReference) nested.clone();
            }
            return t;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public TableReference copy() {
        return (TableReference) clone();
    }

    /** [catalog.][schema.]name with every part quoted by the given characters. */
    public String quoteName(char open, char close) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { catalog, schema }) {
            if (part != null) {
                sb.append(open).append(part).append(close).append('.');
            }
        }
        return sb.append(open).append(name).append(close).toString();
    }

    /** [catalog.][schema.]name, parts quoted where needed. */
    public String getQualifiedName() {
        return toSql();
    }

    /** The name as written in SQL, qualified and quoted where needed, without alias or joins. */
    public String toSql() {
        if (subquery != null) {
            return "(" + subquery.toSql() + ")";
        }
        if (nested != null) {
            return "(" + nested.toFromSql() + ")";
        }
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            sb.append(Session.quoteName(catalog)).append('.');
        }
        if (schema != null) {
            sb.append(Session.quoteName(schema)).append('.');
        } else if (catalog != null) {
            sb.append('.');
        }
        return sb.append(Session.quoteName(name)).toString();
    }

    /** The FROM text: the table with its alias and the joins after it. */
    public String toFromSql() {
        StringBuilder sb = new StringBuilder(withAlias());
        for (TableReference t = this; t.joinTable != null; t = t.joinTable) {
            sb.append(' ').append(t.joinType).append(" JOIN ").append(t.joinTable.withAlias());
            if (t.joinCondition != null) {
                sb.append(" ON ").append(t.joinCondition.toSql());
            }
        }
        return sb.toString();
    }

    private String withAlias() {
        if (alias != null && (subquery != null || !alias.equals(name))) {
            return toSql() + " AS " + Session.quoteName(alias);
        }
        return toSql();
    }

    @Override
    public String toString() {
        return toSql();
    }

    /** Hands the catalog and schema this reference was qualified with to the identifier. */
    public void resolve(TableIdentifier identifier) {
        identifier.setQualifiers(catalog, schema);
    }
}
