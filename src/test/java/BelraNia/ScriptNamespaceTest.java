package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptNamespaceTest {

  /** Records what the stack passes on, with the namespaces it resolves at that moment. */
  static class Recorder extends XmlReaderBase {
    XmlNamespaceStack stack;
    final List<String> seen = new ArrayList<>();

    Recorder() {
      super(null, null);
    }

    @Override
    protected void onEvent(int type, String ns, String local, String qName, String def) {
      if (type == 1) {
        seen.add(qName + " p=" + stack.findNamespace("p", true) + " parent-p=" + stack.findNamespace("p", false)
            + " a=" + stack.matchesNamespace(qName, local, "u2"));
      } else {
        seen.add("/" + qName);
      }
    }
  }

  private static Recorder run(String xml, String filters, int mode) throws Exception {
    Recorder rec = new Recorder();
    XmlNamespaceStack stack = new XmlNamespaceStack(null, rec);
    rec.stack = stack;
    if (filters != null) {
      stack.parseAttributeNames(filters);
      stack.setMode(mode);
    }
    SAXParserFactory f = SAXParserFactory.newInstance();
    f.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), stack);
    return rec;
  }

  @Test
  void innerDeclarationsShadowOuterOnesUntilTheirElementEnds() throws Exception {
    Recorder rec = run("<r xmlns:p='u1'><p:a xmlns:p='u2'><b/></p:a><c/></r>", null, 0);
    assertEquals(List.of(
        "r p=u1 parent-p= a=false",
        "p:a p=u2 parent-p=u1 a=true",
        "b p=u2 parent-p=u2 a=false", "/b", "/p:a",
        "c p=u1 parent-p=u1 a=false", "/c", "/r"), rec.seen);
  }

  @Test
  void filtersPassOnlyTheMatchedSubtreeInMode0AndTheRestInMode1() throws Exception {
    String xml = "<r><x id='1'><y/></x><x id='2'><z/></x></r>";
    List<String> inside = run(xml, "id=2", 0).seen;
    assertEquals(List.of("x", "z", "/z", "/x"), names(inside));
    List<String> outside = run(xml, "id=2", 1).seen;
    assertEquals(List.of("r", "x", "y", "/y", "/x", "/r"), names(outside));
  }

  private static List<String> names(List<String> seen) {
    List<String> out = new ArrayList<>();
    for (String s : seen) {
      out.add(s.split(" ")[0]);
    }
    return out;
  }

  private static void str(DataOutputStream out, String s) throws Exception {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    out.writeInt(b.length);
    out.write(b);
  }

  @Test
  void binaryTreeSelectsByResolvedPrefixAndAttribute(@TempDir Path dir) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[] { 7, 2 });
    str(out, "root"); str(out, ""); str(out, ""); out.writeInt(0); out.writeInt(2);
    str(out, "p:item"); str(out, "urn:a"); str(out, "one"); out.writeInt(1);
    str(out, "id"); str(out, ""); str(out, "7"); out.writeInt(0);
    str(out, "q:item"); str(out, "urn:b"); str(out, "two"); out.writeInt(0); out.writeInt(0);
    File file = dir.resolve("tree.bin").toFile();
    Files.write(file.toPath(), bytes.toByteArray());

    XmlDocument doc = new XmlDocument();
    new BinaryTreeReader().read(doc, file.getPath());
    assertEquals("two", doc.root.findPath("q:item").getText());
    assertEquals("one", doc.root.findPath("item[@id='7']").getText());
    assertEquals("one", doc.root.findPath("item[@id]").getText());
    assertNull(doc.root.findPath("z:item"));

    Files.write(file.toPath(), new byte[] { 7, 3 });
    DecompressException e = assertThrows(DecompressException.class, () -> new BinaryTreeReader().read(doc, file.getPath()));
    assertTrue(e.getMessage().contains("Invalid signature"));
  }
}
