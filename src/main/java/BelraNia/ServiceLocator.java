package BelraNia;

import java.util.Hashtable;

/**
 * Finds the service state of the running thread: its session, the values the service keeps
 * between the requests of one client (reset drops them, e.g. after a failed metadata document).
 */
final class ServiceLocator {
  private static final ServiceLocator instance = new ServiceLocator();
  private final ThreadLocal<Session> session = ThreadLocal.withInitial(Session::new);

  static final class Session {
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public Object get(String name) {
      return values.get(name);
    }

    public void put(String name, Object value) {
      values.put(name, value);
    }

    public void reset() {
      values.clear();
    }
  }

  public static ServiceLocator getInstance() {
    return instance;
  }

  public Session getSession() {
    return session.get();
  }
}
