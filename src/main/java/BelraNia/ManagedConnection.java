package BelraNia;

/**
 * A connection the server manages; enabled while it is open.
 */
interface ManagedConnection {
  boolean isEnabled();
}
