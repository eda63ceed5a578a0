package BelraNia;

import java.util.Vector;

/**
 * The URL formatter without a function: each item's attributes as URL-encoded name=value pairs;
 * the first item after the base URL given as the first parameter ("base?pairs"), each further item
 * joined with '&'.
 */
public class DefaultUrlFormatter implements UrlFormatter
{
  @Override
  public String format(AttrWrapper item, String[] params) throws JsonException
  {
    String base = (params != null && params.length > 0 && params[0] != null) ? params[0] : "";
    String pairs = pairs(item.getItem());
    if (base.length() == 0) {
      return pairs;
    }
    return base + (base.indexOf('?') == -1 ? "?" : "&") + pairs;
  }

  @Override
  public String format(AttrWrapper item) throws JsonException
  {
    String pairs = pairs(item.getItem());
    return pairs.length() == 0 ? "" : "&" + pairs;
  }

  @Override
  public String suffix()
  {
    return "";
  }

  private static String pairs(MetaAttributes item) throws JsonException
  {
    StringBuilder sb = new StringBuilder();
    if (item == null) {
      return "";
    }
    Vector names = item.matchNames(null, false);
    java.util.Collections.sort(names);
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      Vector values = item.lookupVector(name, false);
      for (int k = 0; values != null && k < values.size(); k++) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(JsonUtil.urlEncode(name)).append('=').append(JsonUtil.urlEncode((String) values.elementAt(k)));
      }
    }
    return sb.toString();
  }
}
