package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SysInformationSchemaTest {

    private static TableInfo[] layout(String... names) {
        TableInfo[] cols = new TableInfo[names.length];
        for (int i = 0; i < names.length; i++) cols[i] = new TableInfo(names[i], 12, 255);
        return cols;
    }

    private static TableRegistry registry() {
        TableInfo id = new TableInfo(0, 4, "db", "JSON", "orders", "orders", "Id", "Id", "int", 0, 10, 10, 0, null,
            true, true, false, false, true, true, false, "key", null);
        TableInfo cust = new TableInfo(1, 12, "db", "JSON", "orders", "orders", "CustId", "CustId", "varchar", 0, 40, 40, -1,
            null, false, false, false, true, false, false, false, null, "customers.Id");
        TableRegistry r = new TableRegistry();
        r.add("orders", new TableDefinition("db", "JSON", "orders", "TABLE", new TableInfo[] { id, cust }, null));
        r.add("v1", new TableDefinition("db", "Other", "v1", "VIEW", new TableInfo[0], null));
        return r;
    }

    @Test
    void columnsAndKeysOfRegisteredTables() throws Exception {
        AbstractRequestHandler h = new ColumnsHandler(null, registry(),
            layout("TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "IS_NULLABLE", "COLUMN_KEY", "EXTRA", "CHARACTER_MAXIMUM_LENGTH"));
        h.setLocation("INFORMATION_SCHEMA");   // the schema of the queried table narrows nothing
        ResultSetWrapper rs = h.createOperation();
        assertTrue(rs.next());
        assertEquals("Id", rs.getValue(1));
        assertEquals("NO", rs.getValue(3));
        assertEquals("PRI", rs.getValue(4));
        assertEquals("auto_increment", rs.getValue(5));
        assertNull(rs.getValue(6));
        assertTrue(rs.next());
        assertEquals("2", rs.getValue(2));
        assertEquals("40", rs.getValue(6));
        assertFalse(rs.next());

        AbstractRequestHandler k = new KeyColumnUsageHandler(null, registry(),
            layout("CONSTRAINT_NAME", "COLUMN_NAME", "REFERENCED_TABLE_NAME", "REFERENCED_COLUMN_NAME"));
        rs = k.createOperation();
        assertTrue(rs.next());
        assertEquals("PRIMARY", rs.getValue(0));
        assertTrue(rs.next());
        assertEquals("CustId", rs.getValue(1));
        assertEquals("customers", rs.getValue(2));
        assertEquals("Id", rs.getValue(3));
        assertFalse(rs.next());
    }

    @Test
    void tablesNarrowedBySchemaAndTyped() throws Exception {
        AbstractRequestHandler t = new TablesHandler(null, registry(), layout("TABLE_NAME", "TABLE_TYPE"));
        t.setLocation("other");
        ResultSetWrapper rs = t.createOperation();
        assertTrue(rs.next());
        assertEquals("v1", rs.getValue(0));
        assertEquals("VIEW", rs.getValue(1));
        assertFalse(rs.next());
        assertTrue(new ViewsHandler(null, registry(), layout("TABLE_NAME")).createOperation().next());
    }

    /** A connection whose INFORMATION_SCHEMA tables have the layout (TABLE_NAME, TABLE_TYPE). */
    private static MetadataSource layouts() {
        return new MetadataSource() {
            public String getKey() { return null; }
            public String getType() { return null; }
            public java.util.List<String> getNames() { return null; }
            public String getProperty(String name) { return null; }
            public void setProperty(String name, String value) { }
            public ProcedureInfo[] findItems(String schema, String name, String type) { return null; }
            public ProcedureInfo[] findLinks(String schema, String primary, String foreign) { return null; }
            public TableInfo[] findEntries(String catalog, String schema, String table) { return layout("TABLE_NAME", "TABLE_TYPE"); }
            public PrimaryKeyInfo[] findRecords(String schema, String name, String type) { return null; }
            public ProcedureParameterMetadata[] findResults(String schema, String procedure, String attr) { return null; }
            public void register(EventHandler handler) { }
            public ExpressionScope lookup(FromClause from) { return null; }
            public ConnectionLog getContext() { return null; }
            public Object getHandle() { return null; }
            public void setHandle(Object handle) { }
        };
    }

    @Test
    void providerDispatchesByTableName() throws Exception {
        InformationSchemaProvider p = new InformationSchemaProvider(null, new java.util.Hashtable<String, AbstractRequestHandler>());
        p.setConnection(layouts());
        p.addEntry("orders", new TableDefinition("db", "JSON", "orders", "TABLE", null, null));
        ResultSetWrapper rs = p.execute(new RowQuery(ParsedQuery.parse("SELECT * FROM INFORMATION_SCHEMA.TABLES"), 0), new QueryParams(), 0);
        assertTrue(rs.next());
        assertEquals("orders", rs.getValue(0));
        assertEquals("BASE TABLE", rs.getValue(1));
        // tables kept without rows come back empty, in their layout
        rs = p.execute(new RowQuery(ParsedQuery.parse("SELECT * FROM INFORMATION_SCHEMA.TRIGGERS"), 0), new QueryParams(), 0);
        assertEquals(2, rs.getColumnCount());
        assertFalse(rs.next());
        JsonException e = assertThrows(JsonException.class, () -> p.execute(
            new RowQuery(ParsedQuery.parse("SELECT * FROM INFORMATION_SCHEMA.NOPE"), 0), new QueryParams(), 0));
        assertTrue(e.getMessage().contains("is not supported"), e.getMessage());
    }
}
