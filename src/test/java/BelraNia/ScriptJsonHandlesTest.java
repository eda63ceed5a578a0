package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ScriptJsonHandlesTest {

  @Test
  void handlesListAndReadNodesWithoutMovingTheReader() throws Exception {
    ScriptContext ctx = new ScriptContext(new ConfigEntry(), null);
    String h = JsonHandles.register(ctx, JsonHandles.MODE_TEXT, "{\"a\":\"x\\ty\",\"arr\":[1,{\"b\":true}],\"o\":{}}");
    JsonDomReader reader = JsonHandles.resolve(ctx, h);

    Vector<NodeInfo> top = JsonHandles.listNodes(reader, "/json/");
    assertEquals(3, top.size());
    assertEquals("/json/arr", top.get(1).getPath());
    assertEquals("array", top.get(1).getType());

    Vector<NodeInfo> items = JsonHandles.listNodes(reader, "/json/arr/");
    assertEquals(2, items.size());
    assertEquals("[2]", items.get(1).getName());
    assertEquals("{\"b\":true}", items.get(1).getValue());

    Vector<NodeInfo> empty = JsonHandles.listNodes(reader, "/json/o/");
    assertEquals("@", empty.get(0).getName());

    assertEquals("x\ty", JsonHandles.readValue(reader, "/json/a"));
    assertEquals("true", JsonHandles.readValue(reader, "/json/arr/[2]/b"));
    assertNull(JsonHandles.readValue(reader, "/json/missing"));
    assertEquals("/json", reader.getXPath());

    JsonHandles.release(h);
    assertThrows(ConnectorException.class, () -> JsonHandles.release(h));
    assertThrows(ConnectorException.class, () -> JsonHandles.register(ctx, JsonHandles.MODE_TEXT, "{\"a\":}"));
  }
}
