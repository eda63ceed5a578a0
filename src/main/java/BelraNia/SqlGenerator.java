package BelraNia;

/**
 * Writes SQL statements for the cache database. CREATE TABLE and ALTER TABLE are written here so
 * that sizes are given only to the types that take one; other statements write themselves.
 */
class SqlGenerator {
    private final String dialect;
    private final StringBuilder text = new StringBuilder();

    private SqlGenerator(String dialect) {
        this.dialect = dialect;
    }

    public static SqlGenerator forDialect(String dialect) {
        return new SqlGenerator(dialect);
    }

    public static SqlGenerator create() {
        return new SqlGenerator(null);
    }

    public static SqlGenerator getInstance() {
        return new SqlGenerator(null);
    }

    public SqlGenerator append(FromClause statement) {
        this.text.append(generate(statement));
        return this;
    }

    public String build() {
        return this.text.toString();
    }

    public String generate(FromClause statement) {
        if (statement instanceof CreateTableCommand) {
            CreateTableCommand create = (CreateTableCommand) statement;
            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(formatTable(create.getTable())).append(" (");
            ColumnList2<ColumnDefinition> columns = create.getColumnDefinitions();
            for (int i = 0; i < columns.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(formatColumn(columns.get(i), true));
            }
            return sb.append(')').toString();
        }
        if (statement instanceof AlterTableCommand) {
            AlterTableCommand alter = (AlterTableCommand) statement;
            StringBuilder sb = new StringBuilder("ALTER TABLE ").append(formatTable(alter.getTable()));
            ColumnList2<AlterAction> clauses = alter.getClauses();
            for (int i = 0; i < clauses.size(); i++) {
                AlterAction a = clauses.get(i);
                sb.append(i > 0 ? ", " : " ");
                if (a instanceof RenameColumnAction) {
                    RenameColumnAction r = (RenameColumnAction) a;
                    sb.append("RENAME COLUMN ").append(CacheDatabase.quoteIdentifier(r.getSource().getName()))
                            .append(" TO ").append(CacheDatabase.quoteIdentifier(r.getTarget().getName()));
                    continue;
                }
                ColumnDefinition c = a.getColumns().get(0);
                switch (a.getType()) {
                    case ADD_COLUMN:
                        sb.append("ADD COLUMN ").append(formatColumn(c, false));
                        break;
                    case DROP_COLUMN:
                        sb.append("DROP COLUMN ").append(CacheDatabase.quoteIdentifier(c.name));
                        break;
                    default:
                        sb.append("ALTER COLUMN ").append(CacheDatabase.quoteIdentifier(c.name)).append(" SET DATA TYPE ")
                                .append(formatType(c));
                        break;
                }
            }
            return sb.toString();
        }
        return statement.toSql();
    }

    private static String formatTable(TableReference table) {
        StringBuilder sb = new StringBuilder();
        if (table.getSchema() != null) {
            sb.append(CacheDatabase.quoteIdentifier(table.getSchema())).append('.');
        }
        return sb.append(CacheDatabase.quoteIdentifier(table.getName())).toString();
    }

    private static String formatColumn(ColumnDefinition c, boolean withKey) {
        StringBuilder sb = new StringBuilder(CacheDatabase.quoteIdentifier(c.name)).append(' ').append(formatType(c));
        if (!c.nullable) {
            sb.append(" NOT NULL");
        }
        if (withKey && c.primaryKey) {
            sb.append(" PRIMARY KEY");
        }
        if (c.unique) {
            sb.append(" UNIQUE");
        }
        return sb.toString();
    }

    /** The type with (size) for character and binary types and (size,scale) for exact numerics. */
    private static String formatType(ColumnDefinition c) {
        String type = c.dataType.toUpperCase();
        int size = parse(c.size);
        if (size > 0 && (type.equals("CHAR") || type.equals("VARCHAR") || type.equals("BINARY")
                || type.equals("VARBINARY") || type.equals("NCHAR") || type.equals("NVARCHAR"))) {
            return type + "(" + size + ")";
        }
        if (size > 0 && (type.equals("DECIMAL") || type.equals("NUMERIC"))) {
            int scale = parse(c.scale);
            return type + "(" + size + (scale > 0 ? "," + scale : "") + ")";
        }
        return type;
    }

    private static int parse(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Sets the table a statement being built works on. */
    public static void setTable(FromClause statement, TableReference table) {
        if (statement instanceof SelectQueryWithColumns) {
            ((SelectQueryWithColumns) statement).setTable(table);
        } else {
            statement.table = table;
        }
    }

    /**
     * Sets the columns of a statement being built from ColumnAssignment items: the SET list of an
     * UPDATE, the columns and the one VALUES row of an INSERT, the select list of a SELECT.
     */
    @SuppressWarnings({ "rawtypes" })
    public static void setColumns(FromClause statement, ColumnList2 columns) {
        if (statement instanceof UpdateQuery) {
            UpdateQuery update = (UpdateQuery) statement;
            for (Object o : columns) {
                ColumnAssignment a = (ColumnAssignment) o;
                update.getTargetColumns().add(new ColumnRef(a.getName()));
                update.getSourceColumns().add(a.getAssignedValue());
            }
        } else if (statement instanceof InsertQuery) {
            InsertQuery insert = (InsertQuery) statement;
            ColumnList2<Session> row = new ColumnList2<Session>();
            for (Object o : columns) {
                ColumnAssignment a = (ColumnAssignment) o;
                insert.getColumns().add(new ColumnRef(a.getName()));
                row.add(a.getAssignedValue());
            }
            insert.getRows().add(row);
        } else if (statement instanceof SelectQueryWithColumns) {
            ((SelectQueryWithColumns) statement).setColumns(columns);
        } else {
            throw new IllegalArgumentException("Columns cannot be set on " + statement.getClass().getSimpleName());
        }
    }

    /** Sets the WHERE condition of an UPDATE, DELETE or SELECT being built; null (no condition) suits any statement. */
    public static void setWhere(FromClause statement, Session where) {
        if (where == null && !(statement instanceof UpdateQuery || statement instanceof DeleteQuery
                || statement instanceof SelectQueryWithColumns)) {
            return;
        }
        if (statement instanceof UpdateQuery) {
            ((UpdateQuery) statement).setWhere(where);
        } else if (statement instanceof DeleteQuery) {
            ((DeleteQuery) statement).setWhere(where);
        } else if (statement instanceof SelectQueryWithColumns) {
            ((SelectQueryWithColumns) statement).setWhere(where);
        } else {
            throw new IllegalArgumentException("A condition cannot be set on " + statement.getClass().getSimpleName());
        }
    }
}
