package BelraNia;

/**
 * Base of component runtimes: the owner, the lock waits and notifications go through, an error
 * recorded for the waiting thread, and the handler of runtime properties.
 */
abstract class ComponentRuntime {

  /** The lock of the runtime's waits. */
  protected final Object lock = new Object();

  /** While set, an abort does not interrupt a wait. */
  protected boolean ignoreAbort = false;

  protected final Object ownerObject;

  private DecompressException pendingError;

  protected ComponentRuntime(Object owner) {
    this.ownerObject = owner;
  }

  /** Gets (query) or sets one runtime property; the base knows none. */
  protected String handleProperty(RuntimeProperty p) throws DecompressException {
    throw new DecompressException("Unknown runtime property: " + p.getName() + ".");
  }

  /** Called when the owner is aborted; heavy aborts stop work in progress. */
  public void onAbort(boolean heavy) {
  }

  public abstract void setGuiAvailable(boolean value) throws DecompressException;

  public abstract boolean isGuiAvailable();

  /** Records an error for the waiting thread to raise. */
  protected void recordError(DecompressException error) {
    synchronized (lock) {
      this.pendingError = error;
    }
  }

  /** Raises (once) the error recorded by recordError. */
  protected void raiseRecordedError() throws DecompressException {
    DecompressException e;
    synchronized (lock) {
      e = this.pendingError;
      this.pendingError = null;
    }
    if (e != null) {
      throw e;
    }
  }
}
