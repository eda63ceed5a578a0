package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqlUpdategramTest {

    @Test
    void readsBlocksAndRejectsMismatchedTables(@TempDir Path dir) throws Exception {
        Path ok = dir.resolve("ok.xml");
        Files.writeString(ok, "<sync><before><Orders Id='1'/></before>"
                + "<after isupsert='true'><Orders Id='1'><Name> Bob </Name></Orders></after></sync>");
        SyncBlock[] blocks = new SyncXmlHandler(ok.toString()).getSyncBlocks();
        assertEquals(1, blocks.length);
        SyncTable t = blocks[0].tables.get(0);
        assertEquals("Orders", t.name);
        assertTrue(t.upsert);
        assertEquals("Id", t.beforeValues.get(0).name);
        assertEquals("Name", t.afterValues.get(1).name);
        assertEquals("Bob", t.afterValues.get(1).value);

        Path bad = dir.resolve("bad.xml");
        Files.writeString(bad, "<sync><before><Orders Id='1'/></before><after><Items Id='1'/></after></sync>");
        Exception e = assertThrows(Exception.class, () -> new SyncXmlHandler(bad.toString()).getSyncBlocks());
        assertTrue(e.getMessage().startsWith("The table name does not match. Expected: [Orders]."), e.getMessage());
    }
}
