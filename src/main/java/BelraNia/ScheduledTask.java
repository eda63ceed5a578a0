package BelraNia;

/**
 * Work run again and again: run does one round, nextDelay gives the wait before the next one.
 */
interface ScheduledTask {
  void run() throws RuntimeException;

  long nextDelay();
}
