package BelraNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * Name helpers of the script items: attribute names ([prefix:]name[#index]), property names and
 * key enumeration.
 */
public class NameUtil2
{
  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * The keys of the map, taken as a snapshot so the map may be changed while they are read.
   */
  public static Enumeration keys(Map map)
  {
    return Collections.enumeration(new ArrayList(map.keySet()));
  }

  /**
   * Property names are trimmed and lower-cased; an empty name gives null.
   */
  public static String normalizeName(String name)
  {
    if (name == null) {
      return null;
    }
    name = name.trim();
    if (name.length() == 0) {
      return null;
    }
    return name.toLowerCase();
  }

  /**
   * Parses [prefix:]name[#[index]]. Returns null for a name that cannot be an attribute name: empty
   * name or prefix, white space, or an index that is not a positive number. Without case
   * sensitivity the name and prefix are lower-cased. A colon after an '@' belongs to the name.
   */
  public static AttributeRef parseName(String attrName, boolean caseSensitive)
  {
    if (attrName == null) {
      return null;
    }
    String s = attrName.trim();
    if (s.length() == 0) {
      return null;
    }
    for (int i = 0; i < s.length(); i++) {
      if (Character.isWhitespace(s.charAt(i))) {
        return null;
      }
    }
    if (!caseSensitive) {
      s = s.toLowerCase();
    }

    AttributeRef ref = new AttributeRef();

    int hash = s.lastIndexOf('#');
    if (hash != -1) {
      String idx = s.substring(hash + 1);
      s = s.substring(0, hash);
      ref.indexed = true;
      if (idx.length() == 0) {
        ref.index = -1;
      } else {
        for (int i = 0; i < idx.length(); i++) {
          if (!Character.isDigit(idx.charAt(i))) {
            return null;
          }
        }
        try {
          ref.index = Integer.parseInt(idx);
        } catch (NumberFormatException e) {
          return null;
        }
        if (ref.index < 1) {
          return null;
        }
      }
    }

    int colon = s.indexOf(':');
    int at = s.indexOf('@');
    if (colon != -1 && at >= 0 && colon > at) {
      colon = -1;
    }
    if (colon != -1) {
      ref.prefix = s.substring(0, colon);
      ref.name = s.substring(colon + 1);
      if (ref.prefix.length() == 0) {
        return null;
      }
    } else {
      ref.name = s;
    }
    if (ref.name.length() == 0 || ref.name.indexOf('#') != -1) {
      return null;
    }

    ref.wildcard = hasWildcard(ref.name) || (ref.prefix != null && hasWildcard(ref.prefix));
    ref.fullName = ref.prefix == null ? ref.name : ref.prefix + ":" + ref.name;
    return ref;
  }

  /**
   * Parses an attribute reference of the formatter syntax: [ns:]name, name#n, name#, name[n] or
   * name[] with an optional suffix after ']'. Returns null for an invalid reference.
   */
  public static ParsedName parse(String attrName)
  {
    if (attrName == null) {
      return null;
    }
    String s = attrName.trim();
    for (int i = 0; i < s.length(); i++) {
      if (Character.isWhitespace(s.charAt(i))) {
        return null;
      }
    }
    ParsedName p = new ParsedName();
    String idx = null;
    int bracket = s.indexOf('[');
    int hash = s.indexOf('#');
    if (bracket != -1) {
      int close = s.indexOf(']', bracket);
      if (close == -1) {
        return null;
      }
      idx = s.substring(bracket + 1, close);
      if (close + 1 < s.length()) {
        p.suffix = s.substring(close + 1);
      }
      s = s.substring(0, bracket);
    } else if (hash != -1) {
      idx = s.substring(hash + 1);
      s = s.substring(0, hash);
    }
    if (idx != null) {
      p.isArray = true;
      if (idx.length() > 0) {
        for (int i = 0; i < idx.length(); i++) {
          if (!Character.isDigit(idx.charAt(i))) {
            return null;
          }
        }
        try {
          p.index = Integer.parseInt(idx);
        } catch (NumberFormatException e) {
          return null;
        }
        if (p.index < 1) {
          return null;
        }
      }
    }

    int colon = s.indexOf(':');
    int at = s.indexOf('@');
    if (colon != -1 && !(at >= 0 && colon > at)) {
      p.namespace = s.substring(0, colon);
      p.localName = s.substring(colon + 1);
      if (p.namespace.length() == 0) {
        return null;
      }
    } else {
      p.localName = s;
    }
    if (p.localName.length() == 0) {
      return null;
    }
    p.isValueRef = p.localName.indexOf('*') != -1 || (p.namespace != null && p.namespace.indexOf('*') != -1);
    return p;
  }

  private static boolean hasWildcard(String s)
  {
    return s.indexOf('*') != -1 || s.indexOf('?') != -1;
  }

  /** The name with every character that is not a letter, digit or _ replaced by _, and _ before a leading digit. */
  public static String toSafeName(String name) {
    if (name == null || name.length() == 0) {
      return name;
    }
    StringBuilder sb = new StringBuilder();
    for (char c : name.toCharArray()) {
      sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
    }
    if (Character.isDigit(sb.charAt(0))) {
      sb.insert(0, '_');
    }
    return sb.toString();
  }
}
