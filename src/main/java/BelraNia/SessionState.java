package BelraNia;

/**
 * Whether a client session is running a command (Busy) or waiting for one (Idle).
 */
enum SessionState {
  Idle, Busy
}
