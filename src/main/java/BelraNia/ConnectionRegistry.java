package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * What running queries of a connection hold open (paged readers, background fetches ...), by
 * query id. release closes one query's resource; unregister, when the connection closes, closes
 * every one still held.
 */
public final class ConnectionRegistry {
  private static final Map<Object, Hashtable<String, AutoCloseable>> RESOURCES = new IdentityHashMap<Object, Hashtable<String, AutoCloseable>>();

  private ConnectionRegistry() {
  }

  public static void register(Object connection, String id, AutoCloseable resource) {
    synchronized (RESOURCES) {
      Hashtable<String, AutoCloseable> held = RESOURCES.get(connection);
      if (held == null) {
        held = new Hashtable<String, AutoCloseable>();
        RESOURCES.put(connection, held);
      }
      held.put(id, resource);
    }
  }

  public static void release(Object connection, String id) {
    AutoCloseable resource = null;
    synchronized (RESOURCES) {
      Hashtable<String, AutoCloseable> held = RESOURCES.get(connection);
      if (held != null && id != null) {
        resource = held.remove(id);
        if (held.isEmpty()) {
          RESOURCES.remove(connection);
        }
      }
    }
    close(resource);
  }

  public static void unregister(Object connection) {
    List<AutoCloseable> resources = new ArrayList<AutoCloseable>();
    synchronized (RESOURCES) {
      Hashtable<String, AutoCloseable> held = RESOURCES.remove(connection);
      if (held != null) {
        resources.addAll(held.values());
      }
    }
    for (AutoCloseable r : resources) {
      close(r);
    }
  }

  private static void close(AutoCloseable resource) {
    if (resource != null) {
      try {
        resource.close();
      } catch (Exception e) {
        // a resource that fails to close is dropped all the same
      }
    }
  }
}
