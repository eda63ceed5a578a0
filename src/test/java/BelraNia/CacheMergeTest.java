package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheMergeTest {

    private static PropertyRow row(String id, String name) {
        PropertyRow r = new PropertyRow();
        r.setValue("id", id);
        r.setValue("name", name);
        return r;
    }

    @Test
    void mergeThroughTemporaryTableUpdatesByKeyAndInsertsNewRows() throws Exception {
        CacheDatabase db = new CacheDatabase(null, "jdbc:derby:memory:cachemerge;create=true");
        db.executeUpdate("CREATE TABLE \"items\" (\"id\" INTEGER NOT NULL PRIMARY KEY, \"name\" VARCHAR(20))");
        db.executeUpdate("INSERT INTO \"items\" VALUES (1, 'old')");
        List<PropertyRow> rows = new ArrayList<PropertyRow>();
        rows.add(row("1", "new"));
        rows.add(row("2", "two"));
        TableInfo[] source = { new TableInfo("id", Types.INTEGER, 10), new TableInfo("name", Types.VARCHAR, 20) };
        CacheOptions options = new CacheOptions();
        options.useTransaction = true;

        SyncResult result = new TempTableMerger(db, null).transferRows(
                new ListDataReader(source, rows, LocaleFormat.DEFAULT), new TableName(null, null, "items"),
                db.getColumns(null, null, "items"), options);

        assertEquals(2, result.rowCount);
        ResultSet rs = db.getConnection().createStatement()
                .executeQuery("SELECT \"id\", \"name\" FROM \"items\" ORDER BY \"id\"");
        StringBuilder found = new StringBuilder();
        while (rs.next()) {
            found.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        assertEquals("1=new;2=two;", found.toString());
        assertEquals(0, db.getColumns(null, null, "items(app_temporary_table)").length);
        db.shutdown();
    }

    @Test
    void failedTransferDropsTheTemporaryTableAndLeavesTheTable() throws Exception {
        CacheDatabase db = new CacheDatabase(null, "jdbc:derby:memory:cachefail;create=true");
        db.executeUpdate("CREATE TABLE \"items\" (\"id\" INTEGER NOT NULL PRIMARY KEY, \"name\" VARCHAR(20))");
        db.executeUpdate("INSERT INTO \"items\" VALUES (1, 'old')");
        List<PropertyRow> rows = new ArrayList<PropertyRow>();
        rows.add(row(null, "none"));
        TableInfo[] source = { new TableInfo("id", Types.INTEGER, 10), new TableInfo("name", Types.VARCHAR, 20) };

        assertThrows(Exception.class, () -> new TempTableMerger(db, null).transferRows(
                new ListDataReader(source, rows, LocaleFormat.DEFAULT), new TableName(null, null, "items"),
                db.getColumns(null, null, "items"), new CacheOptions()));

        assertEquals(0, db.getColumns(null, null, "items(app_temporary_table)").length);
        ResultSet rs = db.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM \"items\"");
        rs.next();
        assertEquals(1, rs.getInt(1));
        db.shutdown();
    }
}
