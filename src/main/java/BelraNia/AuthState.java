package BelraNia;

/**
 * Where a connection's login exchange stands.
 */
enum AuthState {
  SentScramble, AuthSwitch, Authenticated
}
