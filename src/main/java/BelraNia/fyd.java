package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * Records a component's traffic in memory (RecordToString).
 */
class fyd extends ByteArrayOutputStream {

  /** The bytes recorded so far. */
  byte[] b() {
    return toByteArray();
  }
}
