package BelraNia;

import java.util.Vector;

/**
 * A navigation from an entity to another: its name and the target entity. A column's
 * relationships are written name=Target, several separated by commas (a bare Target names the
 * relationship after its target).
 */
class Relationship {
  public final String name;
  public final String targetEntity;

  public Relationship(String name, String targetEntity) {
    this.name = name;
    this.targetEntity = targetEntity;
  }

  /** The relationships of the text, or null when it names none. */
  public static Vector parse(String text) {
    if (text == null) {
      return null;
    }
    Vector found = new Vector();
    for (String part : text.split(",")) {
      String p = part.trim();
      if (p.length() == 0) {
        continue;
      }
      int eq = p.indexOf('=');
      found.add(eq < 0 ? new Relationship(p, p) : new Relationship(p.substring(0, eq).trim(), p.substring(eq + 1).trim()));
    }
    return found.isEmpty() ? null : found;
  }
}
