package BelraNia;

/**
 * A pooled HTTP session, keyed on url, user and client certificate. Each user of the session gets
 * a new HttpEngine, configured from that user's own settings.
 */
public class NativeSession {

  private final String key;

  private final boolean keepAlive;

  private HttpEngine engine = null;

  public NativeSession(String key, boolean keepAlive) {
    this.key = key;
    this.keepAlive = keepAlive;
  }

  public String getKey() {
    return key;
  }

  public boolean isKeepAlive() {
    return keepAlive;
  }

  /** A new engine for the session, reporting to listener. */
  public HttpEngine createEngine(HttpEventListener listener) {
    engine = new HttpEngine(listener);
    return engine;
  }

  /** Stops any transfer and drops the engine. */
  public void dispose() {
    if (engine != null) {
      engine.interrupt();
      engine = null;
    }
  }
}
