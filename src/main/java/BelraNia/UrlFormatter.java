package BelraNia;

/**
 * Builds a URL from the items of a feed: the first item with the parameters, each further item
 * without them, then the suffix.
 */
public interface UrlFormatter
{
  String format(AttrWrapper item, String[] params) throws JsonException;

  String format(AttrWrapper item) throws JsonException;

  String suffix();
}
