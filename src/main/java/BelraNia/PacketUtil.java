package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Builds and reads the common parts of MySQL protocol packets: the header, OK, error and
 * auth-switch packets, strings and length-encoded integers, and the handshake scramble.
 */
final class PacketUtil {
  private PacketUtil() {
  }

  public static final String DEFAULT_AUTH_PLUGIN = "mysql_native_password";
  /** The plugin whose response is followed by one more null-terminated string. */
  public static final String EXTENDED_AUTH_PLUGIN = "authentication_windows_client";

  private static final String[] AUTH_PLUGINS = { DEFAULT_AUTH_PLUGIN, EXTENDED_AUTH_PLUGIN,
      "caching_sha2_password", "sha256_password", "mysql_clear_password", "mysql_old_password" };

  private static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
  private static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;

  private static final SecureRandom RANDOM = new SecureRandom();

  /** Puts the header (body length, sequence id) before the body written so far. */
  public static byte[] finish(PacketWriter body, byte sequenceId) {
    byte[] data = body.toByteArray();
    byte[] packet = new byte[data.length + SequenceIds.HEADER_SIZE];
    packet[0] = (byte) data.length;
    packet[1] = (byte) (data.length >>> 8);
    packet[2] = (byte) (data.length >>> 16);
    packet[3] = sequenceId;
    System.arraycopy(data, 0, packet, SequenceIds.HEADER_SIZE, data.length);
    return packet;
  }

  public static byte[] errorPacket(byte sequenceId, ErrorCode error, Charset charset) {
    PacketWriter packet = new PacketWriter();
    packet.writeByte(0xFF);
    packet.writeInt16(error.code);
    packet.writeByte('#');
    packet.writeBytes(error.sqlState.getBytes(charset));
    packet.writeBytes(String.valueOf(error.message).getBytes(charset));
    return finish(packet, sequenceId);
  }

  public static byte[] buildError(byte sequenceId, ErrorCode error, Charset charset) {
    return errorPacket(sequenceId, error, charset);
  }

  public static byte[] okPacket(byte sequenceId, long affectedRows, long lastInsertId, int warnings, String message,
      boolean moreResults, Charset charset) {
    PacketWriter packet = new PacketWriter();
    packet.writeByte(0x00);
    writeLengthEncoded(packet, affectedRows);
    writeLengthEncoded(packet, lastInsertId);
    packet.writeInt16(SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0));
    packet.writeInt16(warnings);
    if (message != null && message.length() > 0) {
      // the message is length-encoded, as MySQL servers send it
      byte[] text = message.getBytes(charset);
      writeLengthEncoded(packet, text.length);
      packet.writeBytes(text);
    }
    return finish(packet, sequenceId);
  }

  /** Asks the client to answer the scramble again with the given plugin. */
  public static byte[] authSwitchPacket(byte sequenceId, byte[] scramble, String plugin) throws Exception {
    PacketWriter packet = new PacketWriter();
    packet.writeByte(0xFE);
    writeNullTerminated(packet, plugin, CharsetInfo.DEFAULT);
    packet.writeBytes(scramble);
    packet.writeByte(0);
    return finish(packet, sequenceId);
  }

  public static void writeNullTerminated(PacketWriter packet, String value, Charset charset) throws Exception {
    packet.writeBytes(value.getBytes(charset));
    packet.writeByte(0);
  }

  public static void writeLengthEncoded(PacketWriter packet, long value) {
    if (value >= 0 && value < 251) {
      packet.writeByte((int) value);
    } else if (value >= 0 && value < 0x10000) {
      packet.writeByte(0xFC);
      packet.writeInt16((int) value);
    } else if (value >= 0 && value < 0x1000000) {
      packet.writeByte(0xFD);
      packet.writeInt24((int) value);
    } else {
      packet.writeByte(0xFE);
      packet.writeInt64(value);
    }
  }

  /**
   * Reads a string up to its terminator (readMode zero bytes) or to the end of the packet.
   */
  public static String readNullTerminated(PacketReader reader, Charset charset, int readMode) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while (reader.hasMore()) {
      byte[] unit = reader.readBytes(readMode);
      boolean zero = true;
      for (byte b : unit) {
        zero &= b == 0;
      }
      if (zero) {
        break;
      }
      out.write(unit, 0, unit.length);
    }
    return new String(out.toByteArray(), charset);
  }

  public static long readLengthEncoded(PacketReader reader) throws IOException {
    int first = reader.readByte();
    if (first < 0xFB) {
      return first;
    }
    switch (first) {
      case 0xFC:
        return reader.readInt16();
      case 0xFD:
        return reader.readInt24();
      case 0xFE:
        return reader.readInt64();
      default:
        throw new IOException(Messages.format("The length prefix {0} is not valid.", first));
    }
  }

  public static boolean isAuthPluginName(String name) {
    if (name == null) {
      return false;
    }
    for (String plugin : AUTH_PLUGINS) {
      if (plugin.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** A plugin other than the ones the server checks passwords with must be switched. */
  public static boolean requiresAuthSwitch(String plugin) {
    return plugin != null && !DEFAULT_AUTH_PLUGIN.equalsIgnoreCase(plugin) && !EXTENDED_AUTH_PLUGIN.equalsIgnoreCase(plugin);
  }

  /** The first 8 bytes of the handshake scramble. */
  public static byte[] createScrambleHead() {
    return scramble(8);
  }

  /** The last 12 bytes of the handshake scramble. */
  public static byte[] createScrambleTail() {
    return scramble(12);
  }

  // printable, never 0 (the terminator)
  private static byte[] scramble(int count) {
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; i++) {
      bytes[i] = (byte) (33 + RANDOM.nextInt(94));
    }
    return bytes;
  }
}
