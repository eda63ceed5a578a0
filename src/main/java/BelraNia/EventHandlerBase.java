package BelraNia;

/**
 * Base of event handlers made for a sink and the object whose events they handle.
 */
abstract class EventHandlerBase {

  protected final EventSink sink;
  protected final Object source;

  protected EventHandlerBase(EventSink sink, Object source) {
    this.sink = sink;
    this.source = source;
  }

  public abstract void onData(byte[] data, String resolverName, String resultName, String resultTypes, boolean[] flags);

  /** Data handed over without buffering. */
  public abstract void onDataDirect(byte[] data, String resolverName, String resultName, String resultTypes, boolean[] flags);

  public abstract void onCategory(String category);

  public abstract void onError(DecompressException error, Object source, Object detail);
}
