/*
 * Table source whose settings and schema are both DEFAULT_SCHEMA; the settings object is static
 * and shared by every instance, and copy goes through the copy constructor.
 */
package BelraNia;

/**
 * SCHEMA table implementation
 */
public class SchemaTable extends BaseTable {
	private static TableReference settings = new TableReference(SchemaTable.DEFAULT_SCHEMA);

	SchemaTable(TypedValue statement, OrderByClause orderBy, String tableName) {
		this(statement, orderBy, tableName, tableName);
	}

	protected SchemaTable(Session statement, OrderByClause orderBy, String tableName, String alias) {
		super(statement, statement, tableName, settings, alias, DEFAULT_SCHEMA, orderBy);
	}

	private SchemaTable(SchemaTable copy) throws Exception {
		super(copy);
	}

	@Override
	protected TableSource copy() throws Exception {
		return new SchemaTable(this);
	}

}
