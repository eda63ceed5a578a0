package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnectionStringBuilderTest {
  @Test
  void quotesValuesByTheirCharacters() {
    ConnectionStringBuilder b = new ConnectionStringBuilder();
    b.addPair("URI", "/tmp/a.json");
    b.addPair("a=b", "");
    b.addPair("Other", "x;y");
    b.addPair("Q", "say \"hi\"");
    b.addPair("Both", "it's \"x\"");
    b.addPair(null, "dropped");
    b.addPair("N", null);
    assertEquals("URI=/tmp/a.json;a==b='';Other=\"x;y\";Q='say \"hi\"';Both=\"it's \"\"x\"\"\";N=", b.build());
    b.reset();
    assertEquals("", b.build());
  }
}
