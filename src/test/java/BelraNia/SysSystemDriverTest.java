package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SysSystemDriverTest {

    private static ResultSetWrapper run(String sql) throws Exception {
        return new SystemDriver().execute(new RowQuery(ParsedQuery.parse(sql), 0), new QueryParams(), 0);
    }

    @Test
    void onlySelectRunsOnMetadataTables() {
        DecompressException e = assertThrows(DecompressException.class,
            () -> run("DELETE FROM sys_tables WHERE TableName = 'x'"));
        assertEquals(400, e.getCode());
        JsonException missing = assertThrows(JsonException.class,
            () -> new SystemDriver().getColumns(null, null, "sys_nope"));
        assertTrue(missing.getMessage().contains("sys_nope"));
        assertThrows(JsonException.class, () -> run("SELECT Nope FROM sys_information"));
    }

    @Test
    void informationRowUnderTheSelectList() throws Exception {
        ResultSetWrapper rs = run("SELECT Version AS v, NodeId FROM sys_information");
        assertEquals(2, rs.getColumnCount());
        assertEquals("v", rs.getColumns()[0].getName());
        assertTrue(rs.next());
        assertEquals("18.0.6886.0", rs.getValue(0));
        assertEquals(RuntimeLicense.LIC_GETNODEID(), rs.getValue(1));
        assertFalse(rs.next());
    }

    @Test
    void optionsFilteredByTheirCondition() throws Exception {
        Object old = ConfigRegistry.current.getValue(ConfigKey.SortTables);
        ConfigRegistry.current.set(ConfigKey.SortTables, Boolean.FALSE);
        try {
            ResultSetWrapper rs = run("SELECT Name, Value FROM sys_options WHERE Name = 'sorttables'");
            assertTrue(rs.next());
            assertEquals("SortTables", rs.getValue(0));
            assertEquals("false", rs.getValue(1));
            assertFalse(rs.next());
            rs = run("SELECT Name FROM sys_options WHERE Name LIKE 'Sort%'");
            assertTrue(rs.next());
            assertEquals("SortTables", rs.getValue(0));
        } finally {
            ConfigRegistry.current.set(ConfigKey.SortTables, old);
        }
    }
}
