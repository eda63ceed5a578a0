package BelraNia;

/**
 * Protocol defaults of the MySQL remoting server.
 */
final class Defaults {
  private Defaults() {
  }

  /** The max packet size used when a client announces none (the max_allowed_packet default). */
  public static final long DEFAULT_MAX_PACKET = 8388608L;
}
