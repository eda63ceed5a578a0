package BelraNia;

/**
 * The reply to COM_FIELD_LIST: one column definition a column (with its default value) and EOF.
 */
class FieldListResult extends ParsedValue {
  private final ClientSession session;
  private final TableInfo[] columns;

  public FieldListResult(ClientSession session, TableInfo[] columns) {
    this.session = session;
    this.columns = columns;
  }

  @Override
  public void execute() {
    java.nio.charset.Charset charset = session.getCharset();
    String database = session.getState().currentDatabase == null ? "" : session.getState().currentDatabase.getName();
    for (TableInfo c : columns) {
      ColumnDefinition d = ColumnDefinitions.column(c.getColumnName(), c.getDataType(), c.getColumnSize(), c.getScale());
      d.nullable = c.isNullable();
      d.primaryKey = c.isKey();
      PacketWriter p = QueryResult.columnPacket(d, database, charset);
      if (c.getDefaultValue() == null) {
        p.writeByte(0xFB);
      } else {
        QueryResult.writeText(p, c.getDefaultValue(), charset);
      }
      session.getWriter().writePacket(PacketUtil.finish(p, session.nextSequenceId()));
    }
    PacketWriter eof = new PacketWriter();
    eof.writeByte(0xFE);
    eof.writeInt16(0);
    eof.writeInt16(0x0002);
    session.getWriter().writePacket(PacketUtil.finish(eof, session.nextSequenceId()));
  }

  @Override
  public int getResultCount() {
    return columns.length;
  }
}
