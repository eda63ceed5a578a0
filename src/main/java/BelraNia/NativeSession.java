package BelraNia;

/**
 * A reusable HTTP session, keyed on url, user and client certificate. It holds one HttpEngine:
 * the first createEngine builds it, later calls hand the same engine (and the settings it was
 * configured with) to the new listener.
 */
public class NativeSession {

  private final String key;

  private final boolean keepAlive;

  private HttpEngine engine = null;

  private boolean configured = false;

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

  /** The session's engine, now reporting to listener. */
  public HttpEngine createEngine(HttpEventListener listener) {
    if (engine == null) {
      engine = new HttpEngine(listener);
      configured = false;
    } else {
      engine.setListener(listener);
      configured = true;
    }
    return engine;
  }

  /** True when the engine was already configured by an earlier user of this session. */
  public boolean isConfigured() {
    return configured;
  }

  /** Stops any transfer and drops the engine. */
  public void dispose() {
    if (engine != null) {
      engine.interrupt();
      engine = null;
    }
    configured = false;
  }
}
