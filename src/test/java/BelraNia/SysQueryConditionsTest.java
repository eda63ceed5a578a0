package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

class SysQueryConditionsTest {

    private static Session where(String sql) {
        return ParsedQuery.parse(sql).getSelect().getWhere();
    }

    @Test
    void readsEqualsAndLikeValuesUnderAndOnly() {
        Session w = where("SELECT * FROM sys_tables WHERE 'x' = TableName AND (SchemaName LIKE 'J%' AND CatalogName = @c)");
        assertEquals("x", QueryConditions.findCondition(w, "tablename", false).getValue().format(null));
        assertEquals("J%", QueryConditions.findCondition(w, "SchemaName", true).getValue().format(null));
        assertNull(QueryConditions.findCondition(w, "SchemaName", false));
        assertTrue(NameParser.isParameter(QueryConditions.findCondition(w, "CatalogName", false)));
        // a value under OR does not restrict every row
        assertNull(QueryConditions.findCondition(where("SELECT * FROM t WHERE TableName = 'a' OR TableName = 'b'"), "TableName", false));
    }

    @Test
    void columnsOfProviderTables() {
        TableInfo key = NameUtil.createColumn("Acme", "JSON", "sys_querystats", "Id", "255", 0, "string",
            true, true, null, "", "", "", false, null, false);
        assertEquals(Types.VARCHAR, key.getDataType());
        assertEquals(255, key.getColumnSize());
        assertTrue(key.isKey());
        assertFalse(key.isNullable());
        assertTrue(NameUtil.createColumn("Acme", "JSON", "t", "Description", "512", 1, "string",
            false, true, "true", "", "", "", false, null, false).isNullable());
        assertEquals(Types.BIGINT, NameUtil.getSqlType("long"));
        assertEquals(Types.TIMESTAMP, NameUtil.getSqlType("timestamp"));
        List names = NameUtil.getPseudoColumns("orders=Fetch; *=Limit, other=X", "ORDERS");
        assertEquals(2, names.size());
        assertTrue(NameUtil.containsName(names, "fetch"));
        assertFalse(NameUtil.containsName(names, "X"));
    }
}
