package BelraNia;

/**
 * Monitor helpers.
 */
final class SyncUtil {
    private SyncUtil() {
    }

    /**
     * Wakes every thread waiting on the lock.
     */
    static void wakeAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Waits on the lock, which the caller holds, for up to the given milliseconds; an interrupt
     * ends the wait.
     */
    static void waitOn(Object lock, int millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
