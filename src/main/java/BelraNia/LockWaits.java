package BelraNia;

/**
 * Waits and notifications on a lock the caller holds.
 */
final class LockWaits {

  private LockWaits() {
  }

  /** Wakes every thread waiting on the lock. */
  static void wakeAll(Object lock) {
    lock.notifyAll();
  }

  /** Waits on the lock for up to the given milliseconds; an interrupt ends the wait. */
  static void waitOn(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
