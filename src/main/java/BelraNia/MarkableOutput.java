package BelraNia;

import java.io.IOException;

/**
 * A byte output that can remember named positions (marks) and rewind to them.
 */
interface MarkableOutput {
  /** Whether close() also closes the underlying target. */
  void setCloseOnFinish(boolean closeOnFinish);

  void writeBytes(byte[] buf, int off, int size) throws IOException;

  void writeByte(int c) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

  /** Remembers the current position under the marker. */
  void mark(String marker) throws IOException;

  /** Moves to the latest position marked with the marker; false when there is none. */
  boolean rewindToMark(String marker) throws IOException;

  /** Returns to the position held before the last rewind. */
  void restorePosition() throws IOException;

  boolean canRewind();
}
