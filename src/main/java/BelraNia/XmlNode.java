package BelraNia;

import java.nio.charset.Charset;

/**
 * A client command read from a packet: the command byte (code) and its argument text, with the
 * sequence id the reply follows.
 */
class XmlNode {
  public static final int COM_SLEEP = 0;
  public static final int COM_QUIT = 1;
  public static final int COM_INIT_DB = 2;
  public static final int COM_QUERY = 3;
  public static final int COM_FIELD_LIST = 4;
  public static final int COM_PING = 14;

  private static final String[] NAMES = { "COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST",
      "COM_CREATE_DB", "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO",
      "COM_CONNECT", "COM_PROCESS_KILL", "COM_DEBUG", "COM_PING", "COM_TIME", "COM_DELAYED_INSERT",
      "COM_CHANGE_USER", "COM_BINLOG_DUMP", "COM_TABLE_DUMP", "COM_CONNECT_OUT", "COM_REGISTER_SLAVE",
      "COM_STMT_PREPARE", "COM_STMT_EXECUTE", "COM_STMT_SEND_LONG_DATA", "COM_STMT_CLOSE", "COM_STMT_RESET",
      "COM_SET_OPTION", "COM_STMT_FETCH" };

  private final int code;
  private final byte sequenceId;
  private final String text;

  private XmlNode(int code, byte sequenceId, String text) {
    this.code = code;
    this.sequenceId = sequenceId;
    this.text = text;
  }

  /** Reads a whole packet (header included). */
  public static XmlNode parse(byte[] packet, Charset charset) throws QueryParseException {
    if (packet == null || packet.length <= SequenceIds.HEADER_SIZE) {
      throw new QueryParseException("The packet holds no command.", 0, null);
    }
    int bodyLength = (packet[0] & 0xFF) | ((packet[1] & 0xFF) << 8) | ((packet[2] & 0xFF) << 16);
    if (bodyLength != packet.length - SequenceIds.HEADER_SIZE) {
      throw new QueryParseException(Messages.format("The packet length {0} does not match its {1} bytes.", bodyLength, packet.length - SequenceIds.HEADER_SIZE), 0, null);
    }
    byte[] data = new byte[bodyLength - 1];
    System.arraycopy(packet, SequenceIds.HEADER_SIZE + 1, data, 0, data.length);
    return new XmlNode(packet[SequenceIds.HEADER_SIZE] & 0xFF, packet[3], new String(data, charset));
  }

  public int getCode() {
    return code;
  }

  public int getType() {
    return code;
  }

  public byte getSequenceId() {
    return sequenceId;
  }

  /** The argument as text: the query, the database name ... */
  public String getText() {
    return text;
  }

  public static String typeName(int type) {
    return type >= 0 && type < NAMES.length ? NAMES[type] : "COM_" + type;
  }
}
