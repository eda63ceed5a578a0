package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class Cache2SyncTest {

    private static List<PropertyRow> rows(String... idNameAge) {
        List<PropertyRow> rows = new ArrayList<PropertyRow>();
        for (int i = 0; i < idNameAge.length; i += 3) {
            PropertyRow r = new PropertyRow();
            r.setValue("id", idNameAge[i]);
            r.setValue("name", idNameAge[i + 1]);
            r.setValue("age", idNameAge[i + 2]);
            rows.add(r);
        }
        return rows;
    }

    private static String dump(CacheDatabase db, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Statement st = db.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
                }
            }
        }
        return sb.toString();
    }

    @Test
    void createsTableInsertsRowsAndAddsNewColumnOnlyWhenAllowed() throws Exception {
        CacheDatabase db = new CacheDatabase(null, "jdbc:derby:memory:cache2sync;create=true");
        TableName table = new TableName(null, null, "people");
        TableInfo[] v1 = { new TableInfo("id", Types.INTEGER, 10), new TableInfo("name", Types.VARCHAR, 20) };
        new TableSyncOperation(db, null).update(new ListDataReader(v1, rows("1", "ann", null, "2", "bob", null),
                LocaleFormat.DEFAULT), table, new CacheOptions());
        assertEquals(2, db.getColumns(null, null, "people").length);
        assertEquals("1,ann;2,bob;", dump(db, "SELECT * FROM \"people\" ORDER BY \"id\""));

        TableInfo[] v2 = { v1[0], v1[1], new TableInfo("age", Types.INTEGER, 10) };
        // a new source column without the add-column schema option is refused
        Exception refused = assertThrows(Exception.class, () -> new TableSyncOperation(db, null).update(
                new ListDataReader(v2, rows("3", "cy", "30"), LocaleFormat.DEFAULT), table, new CacheOptions()));
        assertTrue(refused.getMessage().contains("schema has been modified"), refused.getMessage());

        CacheOptions addColumns = new CacheOptions();
        addColumns.schemaOptions = 2;
        new TableSyncOperation(db, null).update(new ListDataReader(v2, rows("3", "cy", "30"), LocaleFormat.DEFAULT),
                table, addColumns);
        assertEquals("age", db.getColumns(null, null, "people")[2].getName());
        assertEquals("1,ann,null;2,bob,null;3,cy,30;", dump(db, "SELECT * FROM \"people\" ORDER BY \"id\""));
        db.shutdown();
    }
}
