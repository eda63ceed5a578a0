package BelraNia;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each row by its primary key: an UPDATE of the row with the key, and an INSERT when no row
 * has it.
 */
class UpsertAction extends InsertOnlyAction {
    public UpsertAction(CacheDatabase session, ConnectionLog logger) {
        super(session, logger);
    }

    @Override
    public SyncResult transferRows(ResultSetWrapper reader, TableReference destinationTableRef, TableInfo[] columns,
            CacheOptions options) throws Exception {
        TableInfo[] source = reader.getColumns();
        List<Integer> keys = new ArrayList<Integer>();
        List<Integer> values = new ArrayList<Integer>();
        StringBuilder set = new StringBuilder();
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < source.length; i++) {
            int n = CacheSchemaUtil.indexOfColumn(columns, source[i].getName(), options.ignoreCase);
            String q = CacheDatabase.quoteIdentifier(source[i].getName());
            if (n >= 0 && columns[n].isKey()) {
                keys.add(i);
                where.append(where.length() > 0 ? " AND " : "").append(q).append(" = ?");
            } else {
                values.add(i);
                set.append(set.length() > 0 ? ", " : "").append(q).append(" = ?");
            }
        }
        if (keys.isEmpty() || values.isEmpty()) {
            return super.transferRows(reader, destinationTableRef, columns, options);
        }
        PreparedStatement update = this.session.prepareStatement("UPDATE "
                + this.session.formatTable(destinationTableRef) + " SET " + set + " WHERE " + where);
        PreparedStatement insert;
        try {
            insert = prepareInsert(destinationTableRef, source);
        } catch (Exception e) {
            update.close();
            throw e;
        }
        SyncResult result = new SyncResult();
        try {
            while (reader.next()) {
                int p = 1;
                for (int i : values) {
                    update.setObject(p++, reader.getValue(i), source[i].getType());
                }
                for (int i : keys) {
                    update.setObject(p++, reader.getValue(i), source[i].getType());
                }
                if (update.executeUpdate() == 0) {
                    for (int i = 0; i < source.length; i++) {
                        insert.setObject(i + 1, reader.getValue(i), source[i].getType());
                    }
                    insert.executeUpdate();
                }
                result.rowCount++;
            }
        } finally {
            update.close();
            insert.close();
        }
        return result;
    }
}
