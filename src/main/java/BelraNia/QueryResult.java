package BelraNia;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A result set in reply to a query of the session, in the text protocol: the column count, one
 * definition a column, EOF, one packet a row, EOF (telling the client whether more results follow).
 * A failure while the rows are read ends the result with an error packet.
 */
class QueryResult extends ParsedValue {
  private static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
  private static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;
  private final ClientSession session;
  private final ClientResult result;
  private final boolean more;
  private final boolean binary;
  private int rows = 0;

  public QueryResult(ClientSession session, ClientResult result, boolean more) {
    this.session = session;
    this.result = result;
    this.more = more;
    this.binary = session.isBinaryProtocol();
  }

  @Override
  public void execute() {
    Charset charset = session.getCharset();
    PacketWriter out = session.getWriter();
    ColumnDefinition[] columns = result.getColumns();
    try {
      PacketWriter count = new PacketWriter();
      PacketUtil.writeLengthEncoded(count, columns.length);
      out.writePacket(PacketUtil.finish(count, session.nextSequenceId()));
      for (ColumnDefinition c : columns) {
        out.writePacket(PacketUtil.finish(columnPacket(c, result.getDatabaseName(), charset), session.nextSequenceId()));
      }
      out.writePacket(eof(false));
      while (result.next()) {
        PacketWriter row = binary ? binaryRow(columns, charset) : new PacketWriter();
        for (int i = 0; !binary && i < columns.length; i++) {
          String text = toText(result.getValue(i));
          if (text == null) {
            row.writeByte(0xFB);
          } else {
            byte[] bytes = text.getBytes(charset);
            PacketUtil.writeLengthEncoded(row, bytes.length);
            row.writeBytes(bytes);
          }
        }
        out.writePacket(PacketUtil.finish(row, session.nextSequenceId()));
        rows++;
      }
      out.writePacket(eof(more));
    } catch (Exception e) {
      out.writePacket(PacketUtil.errorPacket(session.nextSequenceId(), ErrorCode.GENERAL_ERROR.withMessage(ExceptionFormatter.format(e)), charset));
    } finally {
      try {
        result.close();
      } catch (Exception ignored) {
      }
    }
  }

  /** A row of the binary protocol: 0, the NULL bitmap (offset 2), the values by column type. */
  private PacketWriter binaryRow(ColumnDefinition[] columns, Charset charset) throws Exception {
    PacketWriter row = new PacketWriter();
    row.writeByte(0);
    byte[] nulls = new byte[(columns.length + 9) / 8];
    Object[] values = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      values[i] = result.getValue(i);
      if (values[i] == null) {
        nulls[(i + 2) / 8] |= 1 << ((i + 2) % 8);
      }
    }
    row.writeBytes(nulls);
    for (int i = 0; i < columns.length; i++) {
      if (values[i] == null) {
        continue;
      }
      String text = toText(values[i]);
      int type = mysqlType(columns[i].dataType);
      switch (type) {
        case 1:
          row.writeByte((int) Double.parseDouble(text));
          break;
        case 2:
          row.writeInt16((int) Double.parseDouble(text));
          break;
        case 3:
          row.writeInt32((int) Double.parseDouble(text));
          break;
        case 8:
          row.writeInt64(values[i] instanceof Number ? ((Number) values[i]).longValue() : Long.parseLong(text));
          break;
        case 4:
          row.writeInt32(Float.floatToIntBits(Float.parseFloat(text)));
          break;
        case 5:
          row.writeInt64(Double.doubleToLongBits(Double.parseDouble(text)));
          break;
        case 10:
        case 12: {
          // yyyy-MM-dd[ HH:mm:ss]
          String[] p = text.split("[- :.T]");
          row.writeByte(type == 10 ? 4 : 7);
          row.writeInt16(Integer.parseInt(p[0]));
          row.writeByte(Integer.parseInt(p[1]));
          row.writeByte(Integer.parseInt(p[2]));
          if (type == 12) {
            row.writeByte(p.length > 3 ? Integer.parseInt(p[3]) : 0);
            row.writeByte(p.length > 4 ? Integer.parseInt(p[4]) : 0);
            row.writeByte(p.length > 5 ? Integer.parseInt(p[5]) : 0);
          }
          break;
        }
        case 11: {
          String[] p = text.replace("-", "").split(":");
          int h = Integer.parseInt(p[0]);
          row.writeByte(8);
          row.writeByte(text.startsWith("-") ? 1 : 0);
          row.writeInt32(h / 24);
          row.writeByte(h % 24);
          row.writeByte(p.length > 1 ? Integer.parseInt(p[1]) : 0);
          row.writeByte(p.length > 2 ? (int) Double.parseDouble(p[2]) : 0);
          break;
        }
        default:
          writeText(row, text, charset);
      }
    }
    return row;
  }

  private byte[] eof(boolean moreResults) {
    PacketWriter p = new PacketWriter();
    p.writeByte(0xFE);
    p.writeInt16(0);
    p.writeInt16(SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0));
    return PacketUtil.finish(p, session.nextSequenceId());
  }

  @Override
  public int getResultCount() {
    return rows;
  }

  /** A column definition (protocol 4.1): catalog def, schema, table, names, charset, length, type, flags, decimals. */
  static PacketWriter columnPacket(ColumnDefinition c, String schema, Charset charset) {
    PacketWriter p = new PacketWriter();
    int type = mysqlType(c.dataType);
    boolean binary = type == 0xFC;
    writeText(p, "def", charset);
    writeText(p, schema == null ? "" : schema, charset);
    writeText(p, "", charset);
    writeText(p, "", charset);
    writeText(p, c.name, charset);
    writeText(p, c.name, charset);
    p.writeByte(0x0C);
    p.writeInt16(binary ? 63 : 33);
    p.writeInt32(parse(c.size, 255));
    p.writeByte(type);
    p.writeInt16((c.nullable ? 0 : 1) | (c.primaryKey ? 2 : 0) | (binary ? 128 : 0));
    p.writeByte(type == 0xF6 || type == 5 ? Math.min(parse(c.scale, 0), 30) : 0);
    p.writeInt16(0);
    return p;
  }

  static void writeText(PacketWriter p, String text, Charset charset) {
    byte[] bytes = text.getBytes(charset);
    PacketUtil.writeLengthEncoded(p, bytes.length);
    p.writeBytes(bytes);
  }

  private static int parse(String text, int dflt) {
    try {
      return Integer.parseInt(text);
    } catch (Exception e) {
      return dflt;
    }
  }

  /** The MySQL field type of a java.sql type name. */
  static int mysqlType(String typeName) {
    switch (typeName == null ? "" : typeName) {
      case "BIT":
      case "BOOLEAN":
      case "TINYINT":
        return 1;
      case "SMALLINT":
        return 2;
      case "INTEGER":
        return 3;
      case "BIGINT":
        return 8;
      case "REAL":
        return 4;
      case "FLOAT":
      case "DOUBLE":
        return 5;
      case "DECIMAL":
      case "NUMERIC":
        return 0xF6;
      case "DATE":
        return 10;
      case "TIME":
      case "TIME_WITH_TIMEZONE":
        return 11;
      case "TIMESTAMP":
      case "TIMESTAMP_WITH_TIMEZONE":
        return 12;
      case "BINARY":
      case "VARBINARY":
      case "LONGVARBINARY":
      case "BLOB":
        return 0xFC;
      default:
        return 0xFD;
    }
  }

  /** A value as the text protocol writes it: booleans 1/0, dates yyyy-MM-dd HH:mm:ss, null as null. */
  static String toText(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue() ? "1" : "0";
    }
    if (value instanceof java.sql.Date || value instanceof java.sql.Time) {
      return value.toString();
    }
    if (value instanceof java.util.Date) {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format((java.util.Date) value);
    }
    if (value instanceof byte[]) {
      return new String((byte[]) value, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
    return value.toString();
  }
}
