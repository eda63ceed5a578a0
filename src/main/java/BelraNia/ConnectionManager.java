package BelraNia;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The JDBC connection pool. With UseConnectionPooling on, the connections of equal settings (one
 * key) are kept in one pool: closing a JDBC connection hands its core connection back, and the
 * next connect with the same settings takes an idle one instead of opening a new one.
 * PoolMaxSize caps the connections of a pool (open and handed out); a connect beyond it waits up to
 * PoolWaitTime seconds for one to come back. Idle connections beyond PoolMinSize are closed after
 * PoolIdleTimeout seconds, and any connection older than ConnectionLifeTime seconds is closed
 * when it comes back. Without pooling a connection is opened for each connect and closed on release.
 */
public class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();

  private final Map<String, Pool> pools = new Hashtable<String, Pool>();
  private final Map<JsonConnection, Pool> pooled = new IdentityHashMap<JsonConnection, Pool>();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /** An idle connection kept in a pool. */
  private static final class Idle {
    final JsonConnection connection;
    final long since;

    Idle(JsonConnection connection, long since) {
      this.connection = connection;
      this.since = since;
    }
  }

  /** The connections of one key. */
  private static final class Pool {
    final Deque<Idle> idle = new ArrayDeque<Idle>();
    final Map<JsonConnection, Long> created = new IdentityHashMap<JsonConnection, Long>();
    int maxSize;
    int minSize;
    long idleTimeout;
    long waitTime;
    long lifeTime;
    /** Connections being opened for this pool. */
    int reserved;
  }

  private static long number(Map<String, ?> props, String name, long defaultValue) {
    Object value = props == null ? null : props.get(name);
    if (value == null || value.toString().trim().isEmpty()) {
      return defaultValue;
    }
    try {
      return Long.parseLong(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * A connection of the settings: from the pool of the key when props turn pooling on
   * ("useconnectionpooling"), else the one opener opens.
   */
  public JsonConnection getConnection(String key, Map<String, ?> props, Callable<JsonConnection> opener)
      throws Exception {
    Object usePooling = props == null ? null : props.get("useconnectionpooling");
    if (usePooling == null || !"true".equalsIgnoreCase(usePooling.toString().trim())) {
      return opener.call();
    }
    Pool pool;
    synchronized (this) {
      pool = pools.get(key);
      if (pool == null) {
        pool = new Pool();
        pools.put(key, pool);
      }
      pool.maxSize = (int) Math.max(1, number(props, "poolmaxsize", 100));
      pool.minSize = (int) Math.max(0, number(props, "poolminsize", 1));
      pool.idleTimeout = number(props, "poolidletimeout", 0) * 1000L;
      pool.waitTime = number(props, "poolwaittime", 60) * 1000L;
      pool.lifeTime = number(props, "connectionlifetime", 0) * 1000L;
    }
    long deadline = System.currentTimeMillis() + pool.waitTime;
    synchronized (pool) {
      while (true) {
        evictIdle(pool);
        Idle idle = pool.idle.pollFirst();
        if (idle != null) {
          if (idle.connection.isConnected()) {
            return idle.connection;
          }
          forget(pool, idle.connection);
          continue;
        }
        if (pool.created.size() + pool.reserved < pool.maxSize) {
          break;
        }
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          throw new JsonException("ConnectionManager", "No pooled connection became free within "
              + (pool.waitTime / 1000) + " seconds (PoolMaxSize " + pool.maxSize + ").");
        }
        pool.wait(left);
      }
      // The place is reserved while the connection opens outside the lock.
      pool.reserved++;
    }
    JsonConnection connection = null;
    try {
      connection = opener.call();
    } finally {
      synchronized (pool) {
        pool.reserved--;
        if (connection != null) {
          pool.created.put(connection, System.currentTimeMillis());
        }
        pool.notifyAll();
      }
    }
    synchronized (this) {
      pooled.put(connection, pool);
    }
    return connection;
  }

  /** Hands a connection back: a pooled one goes back to its pool (unless it outlived ConnectionLifeTime), others close. */
  public void release(JsonConnection connection) throws Exception {
    if (connection == null) {
      return;
    }
    Pool pool;
    synchronized (this) {
      pool = pooled.get(connection);
    }
    if (pool == null) {
      connection.close();
      return;
    }
    boolean close;
    synchronized (pool) {
      Long created = pool.created.get(connection);
      long now = System.currentTimeMillis();
      close = !connection.isConnected() || (pool.lifeTime > 0 && created != null && now - created > pool.lifeTime);
      if (close) {
        forget(pool, connection);
      } else {
        pool.idle.addFirst(new Idle(connection, now));
      }
      pool.notifyAll();
    }
    if (close) {
      connection.close();
    }
  }

  /** Closes the idle connections beyond the minimum size that waited longer than the idle timeout. */
  private void evictIdle(Pool pool) {
    if (pool.idleTimeout <= 0) {
      return;
    }
    long now = System.currentTimeMillis();
    Iterator<Idle> it = pool.idle.descendingIterator();
    while (it.hasNext() && pool.created.size() > pool.minSize) {
      Idle idle = it.next();
      if (now - idle.since > pool.idleTimeout) {
        it.remove();
        forget(pool, idle.connection);
        try {
          idle.connection.close();
        } catch (Exception e) {
          // an idle connection that fails to close is dropped all the same
        }
      }
    }
  }

  private void forget(Pool pool, JsonConnection connection) {
    pool.created.remove(connection);
    synchronized (this) {
      pooled.remove(connection);
    }
  }
}
