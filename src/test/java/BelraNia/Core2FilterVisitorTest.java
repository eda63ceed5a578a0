package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class Core2FilterVisitorTest {

    /** A source whose table t has the key column Id and the column Name; other tables fail. */
    private static MetadataSource source(final String[] asked) {
        return new MetadataSource() {
            public String getKey() { return null; }
            public String getType() { return null; }
            public List<String> getNames() { return null; }
            public String getProperty(String name) { return null; }
            public void setProperty(String name, String value) { }
            public ProcedureInfo[] findItems(String schema, String name, String type) { return null; }
            public ProcedureInfo[] findLinks(String schema, String primary, String foreign) { return null; }
            public TableInfo[] findEntries(String schema, String table, String name) throws Exception {
                asked[0] = table;
                if (!"t".equals(table)) throw new Exception("no table " + table);
                return new TableInfo[] {
                    new TableInfo(1, 4, null, null, "t", "t", "Id", "Id", "int", 0, 10, 10, 0, null,
                        false, false, false, false, true, true, false, null, null),
                    new TableInfo("Name", "t", 12, 50) };
            }
            public PrimaryKeyInfo[] findRecords(String schema, String name, String type) { return null; }
            public ProcedureParameterMetadata[] findResults(String schema, String procedure, String attr) { return null; }
            public void register(EventHandler handler) { }
            public ExpressionScope lookup(FromClause from) { return null; }
            public ConnectionLog getContext() { return null; }
            public Object getHandle() { return null; }
            public void setHandle(Object handle) { }
        };
    }

    private static SelectQueryWithColumns filter(String sql, String[] asked) throws Exception {
        SelectQueryWithColumns q = (SelectQueryWithColumns) ParsedQuery.parse(sql, null).getSelect();
        q.accept(new FilterVisitor(source(asked)));
        return q;
    }

    @Test
    void dropsParameterItemsNamingKeyColumnsOnly() throws Exception {
        String[] asked = new String[1];
        SelectQueryWithColumns q = filter("SELECT DISTINCT @id AS ID, @n AS Name, Code FROM t", asked);
        assertEquals("t", asked[0]);
        assertEquals(2, q.getSelectItems().size());
        assertEquals("Name", q.getSelectItems().get(0).getColumnName());
        assertEquals("Code", q.getSelectItems().get(1).getColumnName());
        assertTrue(q.isDistinct());
    }

    @Test
    void wildcardIsKeptAndFailedLookupKeepsItems() throws Exception {
        SelectQueryWithColumns q = filter("SELECT * , @id AS Id FROM t", new String[1]);
        assertEquals(1, q.getSelectItems().size());
        assertTrue(q.isAllColumns());

        q = filter("SELECT @id AS Id FROM t", new String[1]);
        assertEquals(0, q.getSelectItems().size());

        q = filter("SELECT @id AS Id FROM other", new String[1]);
        assertEquals(1, q.getSelectItems().size());
    }
}
