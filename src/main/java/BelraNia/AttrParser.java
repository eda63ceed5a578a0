package BelraNia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for attribute names and values in script output.
 */
public class AttrParser
{
  /**
   * The definition of a plain attribute name ([prefix:]name[#n]); null for a name that is not one,
   * such as a wildcard or an invalid name.
   */
  public static AttrDef lookup(String name)
  {
    AttributeRef ref = NameUtil2.parseName(name, true);
    if (ref == null || ref.wildcard) {
      return null;
    }
    return new AttrDef(ref.prefix, ref.name);
  }

  /** Puts the escape character before each of the given characters and before itself. */
  public static String escape(String value, char[] chars, char escape)
  {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      boolean special = c == escape;
      for (int k = 0; k < chars.length && !special; k++) {
        special = c == chars[k];
      }
      if (special) {
        sb.append(escape);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Pushes one item describing the script file to the context: title and description from its
   * rsb:info (the file name when it has no title), url and infourl (url?@info) under the context's
   * baseURL input or else the runtime's site URL, cdate and mdate (ISO-8601), filename, and with
   * listInfo the rsb:info element as infoxml. A file that cannot be read is left out.
   */
  public static void parseFile(String path, JsonContext context, boolean listInfo)
  {
    File file = new File(path);
    try {
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      String info = infoElement(text);
      BasicFileAttributes times = Files.readAttributes(file.toPath(), BasicFileAttributes.class);

      String base = context.getInput("baseURL");
      if ((base == null || base.length() == 0) && context instanceof ScriptContext) {
        base = ((ScriptContext) context).getRuntime().settings.siteUrl;
      }
      String url = file.getName();
      if (base != null && base.length() > 0) {
        url = (base.endsWith("/") ? base : base + "/") + url;
      }

      String title = info == null ? null : attributeOf(info, "title");
      context.setOutput("title", title == null ? JsonUtil.getFileNameWithoutExtension(file.getName()) : title);
      context.setOutput("description", info == null ? null : attributeOf(info, "desc"));
      context.setOutput("url", url);
      context.setOutput("infourl", url + "?@info");
      context.setOutput("cdate", times.creationTime().toInstant().toString());
      context.setOutput("mdate", times.lastModifiedTime().toInstant().toString());
      context.setOutput("filename", file.getName());
      if (listInfo && info != null) {
        context.setOutput("infoxml", info);
      }
      context.pushItem();
    } catch (IOException | JsonException e) {
      // An unreadable script is not listed.
    }
  }

  /** The rsb:info element of the script text, or null. */
  private static String infoElement(String text)
  {
    int start = text.indexOf("<rsb:info");
    if (start == -1) {
      return null;
    }
    int tagEnd = text.indexOf('>', start);
    if (tagEnd == -1) {
      return null;
    }
    if (text.charAt(tagEnd - 1) == '/') {
      return text.substring(start, tagEnd + 1);
    }
    int end = text.indexOf("</rsb:info>", tagEnd);
    return end == -1 ? text.substring(start, tagEnd + 1) : text.substring(start, end + "</rsb:info>".length());
  }

  /** The quoted value of the attribute in the element's start tag, or null. */
  private static String attributeOf(String element, String name)
  {
    String tag = element.substring(0, element.indexOf('>') + 1);
    Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(['\"])(.*?)\\1", Pattern.DOTALL).matcher(tag);
    return m.find() ? m.group(2) : null;
  }
}
