package BelraNia;

/**
 * Lets the user interface run while a runtime waits.
 */
final class GuiTurn {

  private GuiTurn() {
  }

  /** Gives other threads (the event dispatch thread among them) a turn. */
  static void give(RuntimeSettings runtime) {
    Thread.yield();
  }
}
