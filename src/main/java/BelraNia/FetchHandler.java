package BelraNia;

/**
 * COM_STMT_PREPARE: keeps the statement and answers with its id and the count of its ? parameters
 * (one definition a parameter, then EOF). The columns are told when it runs.
 */
class FetchHandler extends CommandHandler {
  private final TransactionState statements;

  public FetchHandler(ClientSession session, ConnectionLog log, TransactionState statements) {
    super(session, log);
    this.statements = statements;
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    final String sql = node.getText();
    log.write(2, connection.getConnectionId(), XmlNode.typeName(node.getCode()) + ": " + sql);
    final int parameters = PreparedValues.markers(sql).length;
    final int id = statements.add(sql, parameters);
    return new ParsedValue() {
      @Override
      public void execute() {
        PacketWriter ok = new PacketWriter();
        ok.writeByte(0x00);
        ok.writeInt32(id);
        ok.writeInt16(0);
        ok.writeInt16(parameters);
        ok.writeByte(0);
        ok.writeInt16(0);
        connection.getWriter().writePacket(PacketUtil.finish(ok, connection.nextSequenceId()));
        if (parameters > 0) {
          for (int i = 0; i < parameters; i++) {
            ColumnDefinition d = ColumnDefinitions.column("?", java.sql.Types.VARCHAR, 255, 0);
            connection.getWriter().writePacket(PacketUtil.finish(QueryResult.columnPacket(d, "", connection.getCharset()), connection.nextSequenceId()));
          }
          PacketWriter eof = new PacketWriter();
          eof.writeByte(0xFE);
          eof.writeInt16(0);
          eof.writeInt16(0x0002);
          connection.getWriter().writePacket(PacketUtil.finish(eof, connection.nextSequenceId()));
        }
      }
    };
  }
}
