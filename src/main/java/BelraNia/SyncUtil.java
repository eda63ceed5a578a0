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
}
