package BelraNia;

/**
 * Lets the user interface run while a runtime waits.
 */
final class tma {

  private tma() {
  }

  /** Gives other threads (the event dispatch thread among them) a turn. */
  static void a(RuntimeSettings runtime) {
    Thread.yield();
  }
}
