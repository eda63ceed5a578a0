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
  private byte[] data = new byte[0];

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
    XmlNode node = new XmlNode(packet[SequenceIds.HEADER_SIZE] & 0xFF, packet[3], new String(data, charset));
    node.data = data;
    return node;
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

  /** The command byte (getCode). */
  public int getCommand() {
    return code;
  }

  /** The first argument: the text up to the first NUL (COM_FIELD_LIST: the table name). */
  public String getArgument() {
    int end = text.indexOf('\0');
    return end < 0 ? text : text.substring(0, end);
  }

  public static String commandName(int type) {
    return typeName(type);
  }

  public static String describe(int type) {
    return typeName(type);
  }

  /** The argument as the bytes sent (binary commands: COM_STMT_EXECUTE ...). */
  public byte[] getData() {
    return data;
  }

  /** A command built by the server itself (a prepared statement run as a query). */
  public static XmlNode of(int code, byte sequenceId, String text) {
    return new XmlNode(code, sequenceId, text);
  }
}
