package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptFeedListerTest {

  @Test
  void listsScriptsWithTheirInfoAndRecursesOnlyWhenAsked(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("a.rsd"), "<rsb:script><rsb:info title='Alpha' desc='First'><attr name='x'/></rsb:info></rsb:script>");
    Files.writeString(dir.resolve("notes.txt"), "not a script");
    Files.createDirectory(dir.resolve("sub"));
    Files.writeString(dir.resolve("sub").resolve("b.rsb"), "<rsb:script/>");

    ScriptSettings settings = new ScriptSettings();
    settings.siteUrl = "http://site/feeds";
    ConfigEntry inputs = new ConfigEntry();
    inputs.setValue("path", dir.toString());
    ScriptContext flat = new ScriptContext(inputs, new ScriptRuntime(settings));
    new FeedLister().execute(flat);
    assertEquals(1, flat.getItems().size());
    ConfigEntry a = flat.getItems().get(0);
    assertEquals("Alpha", a.get("title"));
    assertEquals("First", a.get("description"));
    assertEquals("http://site/feeds/a.rsd", a.get("url"));
    assertNull(a.get("infoxml"));

    inputs.setValue("recurse", "true");
    inputs.setValue("listinfo", "true");
    ScriptContext deep = new ScriptContext(inputs, new ScriptRuntime(settings));
    new FeedLister().execute(deep);
    assertEquals(2, deep.getItems().size());
    assertTrue(deep.getItems().get(0).get("infoxml").startsWith("<rsb:info title='Alpha'"));
    assertEquals("b", deep.getItems().get(1).get("title"));
  }
}
