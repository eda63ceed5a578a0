package BelraNia;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The process-wide pool of HTTP sessions. Keep-alive sessions go back to the pool on release and
 * are handed out again for the same key; others are disposed of.
 */
public class HttpSessionPool {

  private static final HttpSessionPool INSTANCE = new HttpSessionPool();

  private final HashMap<String, ArrayList<NativeSession>> idle = new HashMap<String, ArrayList<NativeSession>>();

  public static HttpSessionPool getInstance() {
    return INSTANCE;
  }

  /** The session key: scheme, host and port of the url, the user and the client certificate. */
  public static String sessionKey(String url, String user, String certStore, String subject) {
    String origin = url == null ? "" : url;
    try {
      java.net.URI u = new java.net.URI(origin);
      if (u.getHost() != null) {
        origin = u.getScheme().toLowerCase() + "://" + u.getHost().toLowerCase() + ":" + u.getPort();
      }
    } catch (Exception ignored) {}
    return origin + "|" + (user == null ? "" : user) + "|" + (certStore == null ? "" : certStore) + "|" + (subject == null ? "" : subject);
  }

  public synchronized NativeSession acquire(String key, boolean keepAlive) {
    if (keepAlive) {
      ArrayList<NativeSession> list = idle.get(key);
      if (list != null && list.size() > 0) {
        return list.remove(list.size() - 1);
      }
    }
    return new NativeSession(key, keepAlive);
  }

  public synchronized void release(NativeSession session) {
    if (session == null) {
      return;
    }
    if (session.isKeepAlive()) {
      ArrayList<NativeSession> list = idle.get(session.getKey());
      if (list == null) {
        list = new ArrayList<NativeSession>();
        idle.put(session.getKey(), list);
      }
      if (!list.contains(session)) {
        list.add(session);
      }
    } else {
      session.dispose();
    }
  }
}
