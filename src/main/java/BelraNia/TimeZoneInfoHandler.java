package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * COM_STMT_SEND_LONG_DATA: appends a piece of a parameter's value (statement id, parameter index,
 * data) to the prepared statement; nothing is sent back.
 */
class TimeZoneInfoHandler extends CommandHandler {
  private final TransactionState statements;

  public TimeZoneInfoHandler(ClientSession session, ConnectionLog log, TransactionState statements) {
    super(session, log);
    this.statements = statements;
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    byte[] data = node.getData();
    TransactionState.Prepared p = statements.get(PreparedValues.readInt(data, 0, 4));
    if (p != null && data.length >= 6) {
      int index = PreparedValues.readInt(data, 4, 2);
      ByteArrayOutputStream value = p.longData.get(index);
      if (value == null) {
        value = new ByteArrayOutputStream();
        p.longData.put(index, value);
      }
      value.write(data, 6, data.length - 6);
    }
    return new PacketResponse(null, connection.getWriter());
  }
}
