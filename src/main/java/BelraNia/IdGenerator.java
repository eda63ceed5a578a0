package BelraNia;

import java.util.UUID;

/**
 * Identifiers unique to a process run, such as a connection's instance id.
 */
public final class IdGenerator {

  private IdGenerator() {
  }

  /** A new random identifier (32 hex digits, no dashes). */
  public static String newId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
