package BelraNia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SHOW DATABASES (or CATALOGS), SHOW SCHEMAS, SHOW [FULL] TABLES and SHOW COLUMNS FROM table,
 * answered from the connection's metadata, one row per name; SHOW ... LIKE pattern keeps the names
 * that match the pattern. Tables are those of the current catalog (USE).
 */
public class ShowStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		KeywordCommand show = query.getShow();
		List<String> words = new ArrayList<String>();
		for (String w : show.getWords()) {
			words.add(w.toUpperCase(Locale.ENGLISH));
		}
		String pattern = null;
		if (show.getValue() != null) {
			Object v = show.getValue().getValue().getValue();
			pattern = v == null ? null : v.toString();
		}
		String catalog = connection.getCatalogOverride();
		List<String> names = new ArrayList<String>();
		String title;
		if (words.contains("DATABASES") || words.contains("CATALOGS")) {
			title = "Database";
			for (String c : connection.getCatalogs()) {
				names.add(c);
			}
		} else if (words.contains("SCHEMAS")) {
			title = "Schema";
			for (ColumnInfo s : connection.getSchemas(catalog)) {
				names.add(s.getSchema());
			}
		} else if (words.contains("TABLES")) {
			title = "Table";
			for (ProcedureInfo t : connection.findItems(catalog, null, null)) {
				names.add(t.getName());
			}
		} else if (words.contains("COLUMNS") && words.size() >= 3) {
			title = "Column";
			String table = show.getWords().get(words.size() - 1);
			TableInfo[] columns = getTableMetadata(catalog, null, table);
			if (columns == null) {
				throw ExceptionFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[] { table });
			}
			for (TableInfo c : columns) {
				names.add(c.getColumnName());
			}
		} else {
			throw ExceptionFactory.create("ExecuteException", "The query cannot be executed: {0} is not supported.",
					new Object[] { show.toSql() });
		}
		TableInfo column = new TableInfo(title, 12, 255);
		List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
		for (String name : names) {
			if (pattern != null && !JsonUtil.matchesLike(pattern, name)) {
				continue;
			}
			ConnectionProperties row = RowFactory.newRow();
			row.setValue(title, name);
			rows.add(row);
		}
		return new ListDataReader(new TableInfo[] { column }, rows, LocaleFormat.DEFAULT);
	}
}
