package BelraNia;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Turns the pieces of a response body into text as they arrive. A character split between two
 * pieces is held back until its last byte comes. The charset comes from the byte-order mark of the
 * first bytes (UTF-8, UTF-16LE, UTF-16BE, the mark itself is dropped), else it is UTF-8.
 */
public class ResponseDecoder {

  private CharsetDecoder decoder = null;

  private byte[] pending = new byte[0];

  private final StringBuilder text = new StringBuilder();

  /** Adds the next piece of the body. */
  public void write(byte[] data) {
    byte[] all = new byte[pending.length + data.length];
    System.arraycopy(pending, 0, all, 0, pending.length);
    System.arraycopy(data, 0, all, pending.length, data.length);
    int start = 0;
    if (decoder == null) {
      if (all.length < 3 && mayBeMark(all)) {
        pending = all;
        return;
      }
      Charset cs = StandardCharsets.UTF_8;
      if (all.length >= 3 && (all[0] & 0xff) == 0xEF && (all[1] & 0xff) == 0xBB && (all[2] & 0xff) == 0xBF) {
        start = 3;
      } else if (all.length >= 2 && (all[0] & 0xff) == 0xFF && (all[1] & 0xff) == 0xFE) {
        cs = StandardCharsets.UTF_16LE;
        start = 2;
      } else if (all.length >= 2 && (all[0] & 0xff) == 0xFE && (all[1] & 0xff) == 0xFF) {
        cs = StandardCharsets.UTF_16BE;
        start = 2;
      }
      decoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    }
    ByteBuffer in = ByteBuffer.wrap(all, start, all.length - start);
    CharBuffer out = CharBuffer.allocate((all.length - start) * 2 + 4);
    decoder.decode(in, out, false);
    out.flip();
    text.append(out);
    pending = new byte[in.remaining()];
    in.get(pending);
  }

  /** Whether the bytes so far may still be the start of a byte-order mark. */
  private static boolean mayBeMark(byte[] b) {
    if (b.length == 0) {
      return true;
    }
    int b0 = b[0] & 0xff;
    if (b.length == 1) {
      return b0 == 0xEF || b0 == 0xFF || b0 == 0xFE;
    }
    return b.length == 2 && b0 == 0xEF && (b[1] & 0xff) == 0xBB;
  }

  /** The text decoded since the last call. */
  public String readText() {
    String s = text.toString();
    text.setLength(0);
    return s;
  }
}
