package BelraNia;

import java.util.Hashtable;

/**
 * The operations running on the provider, each under the tag register gives it: an operation keeps
 * running until it is unregistered (ended or cancelled), and reports the rows it has done.
 */
public final class OperationTracker {
  private static final Hashtable<String, Operation> running = new Hashtable<String, Operation>();
  private static long counter;

  private static final class Operation {
    final Object owner;
    final DateTime started;
    long progress;

    Operation(Object owner, DateTime started) {
      this.owner = owner;
      this.started = started;
    }
  }

  private OperationTracker() {
  }

  /** Registers an operation of the owner started at the time given; returns its tag. */
  public static String register(Object owner, DateTime started) {
    synchronized (running) {
      String tag = "OP" + (++counter);
      running.put(tag, new Operation(owner, started));
      return tag;
    }
  }

  public static void unregister(String tag) {
    if (tag != null) {
      running.remove(tag);
    }
  }

  public static boolean isRunning(String tag) {
    return tag != null && running.containsKey(tag);
  }

  /** Adds rows done to the operation; nothing when it is not running. */
  public static void addProgress(String tag, long rows) {
    Operation op = tag == null ? null : running.get(tag);
    if (op != null) {
      synchronized (op) {
        op.progress += rows;
      }
    }
  }
}
