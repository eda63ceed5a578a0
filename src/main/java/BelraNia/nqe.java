package BelraNia;

/**
 * Waits and notifications on a lock the caller holds.
 */
final class nqe {

  private nqe() {
  }

  /** Wakes every thread waiting on the lock. */
  static void a(Object lock) {
    lock.notifyAll();
  }

  /** Waits on the lock for up to the given milliseconds; an interrupt ends the wait. */
  static void a(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
