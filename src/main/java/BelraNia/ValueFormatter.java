package BelraNia;

/**
 * Formats a whole item (a value reference such as [*] or [ns:*]).
 */
public interface ValueFormatter
{
  String format(AttrWrapper item, String[] params) throws JsonException;
}
