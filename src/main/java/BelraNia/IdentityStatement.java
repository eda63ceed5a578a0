package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT SCOPE_IDENTITY(): the Id of the last row the connection's last batch inserted, as one row
 * with one column named as the select item. It is read from sys_identity; with no such row the
 * value is null.
 */
public class IdentityStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		SysStatement identity = new SysStatement();
		identity.init(connection, ParsedQuery.parse("SELECT Id FROM sys_identity"), index);
		String id = null;
		ResultSetWrapper rows = identity.executeQuery();
		try {
			while (rows.next()) {
				Object value = rows.getValue(0);
				id = value == null ? null : value.toString();
			}
		} finally {
			rows.close();
		}
		ColumnRef item = query.getSelect().getColumns().get(0);
		TableInfo column = new TableInfo(item.getAlias(), 12, 255);
		ConnectionProperties row = RowFactory.newRow();
		if (id != null) {
			row.setValue(column.getName(), id);
		}
		List<ConnectionProperties> list = new ArrayList<ConnectionProperties>();
		list.add(row);
		return new ListDataReader(new TableInfo[] { column }, list, LocaleFormat.DEFAULT);
	}
}
