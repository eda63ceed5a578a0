package BelraNia;

/**
 * Receives the results of a script run: configure before the first item, report for each item,
 * flush when output should be written out, handleError for a failure and onEnd after the last item.
 * Only report has no default; by default a failure is thrown on.
 */
public interface ResultWriter
{
  default void configure(ServiceContext ctx) throws JsonException
  {
  }

  void report(ServiceContext ctx, MetaAttributes item) throws JsonException;

  default void flush(ServiceContext ctx) throws JsonException
  {
  }

  default void handleError(ServiceContext ctx, JsonException e) throws JsonException
  {
    throw e;
  }

  default void onEnd(ServiceContext ctx) throws JsonException
  {
  }
}
