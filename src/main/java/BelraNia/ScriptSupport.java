package BelraNia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Name and type helpers of the script driver: which scripts exist (under the script location or
 * embedded), script file names, system scripts, native type sizes, procedure parameters, and the
 * conversion of date-time parameters into the text form the source expects.
 */
public final class ScriptSupport
{
  /** The query-option bit that asks for values as the source gives them, without conversion. */
  public static final int RAW_MODE = 2;

  /** The direction codes of procedure parameters (as the JDBC layer reads them). */
  public static final int PARAM_IN = 1;
  public static final int PARAM_OUT = 2;

  private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

  private ScriptSupport()
  {
  }

  public static boolean isRawMode(int resultMode)
  {
    return (resultMode & RAW_MODE) != 0;
  }

  /** Whether a script of that file name is under the location or among the embedded scripts. */
  public static boolean scriptExists(String location, JsonScriptTable scripts, String fileName)
  {
    if (!JsonUtil.isNullOrEmpty(location) && !ScriptLoader.isJarPath(location)
        && JsonUtil.pathExists(JsonUtil.combinePath(location, fileName))) {
      return true;
    }
    return scripts != null && scripts.hasScript(fileName);
  }

  /** Columns of a table come from its script's rsb:info when it has a schema file. */
  public static ResolveMode resolveMode(String location, JsonScriptTable scripts, String tableName)
  {
    return scriptExists(location, scripts, tableName + ".rsd") ? ResolveMode.FROM_SCRIPTINFO : ResolveMode.FROM_DELEGATE;
  }

  /** Whether the generic data script sys_data.rsd is there, to serve tables without a schema file. */
  public static boolean hasSystemData(String location, JsonScriptTable scripts)
  {
    return scriptExists(location, scripts, "sys_data.rsd");
  }

  /** System scripts (sys_*) are not listed as tables or procedures. */
  public static boolean isSystemName(String name)
  {
    return name != null && name.toLowerCase(Locale.ENGLISH).startsWith("sys_");
  }

  /** Whether a table name has characters a script file name cannot hold. */
  public static boolean needsNormalizing(String name)
  {
    if (name == null) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) != -1) {
        return true;
      }
    }
    return false;
  }

  /** The script file name of a table name: characters a file name cannot hold become '_'. */
  public static String normalizeScriptName(String name)
  {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(INVALID_NAME_CHARS.indexOf(c) != -1 ? '_' : c);
    }
    return sb.toString();
  }

  /** The storage size in bytes of a native type; 0 for types of variable size. */
  public static int getTypeSize(String nativeType)
  {
    String t = nativeType == null ? "" : nativeType.toLowerCase(Locale.ENGLISH);
    switch (t) {
      case "bool": case "boolean": case "bit": case "tinyint": case "byte":
        return 1;
      case "short": case "smallint":
        return 2;
      case "int": case "integer": case "float": case "real":
        return 4;
      case "long": case "bigint": case "double": case "date": case "time": case "datetime": case "timestamp":
        return 8;
      case "decimal": case "numeric":
        return 16;
      default:
        return 0;
    }
  }

  /**
   * A procedure parameter of a script procedure. type is "IN" or "OUT"; columnSize is the text of
   * the size (a parameter always has one); others are the other: attributes of the parameter.
   */
  public static ProcedureParameterMetadata createParameter(String catalog, String schema, String procedure,
      String name, String type, boolean required, String datatype, String columnSize, String defaultValue,
      String description, int ordinal, Hashtable others)
  {
    String nativeType = JsonUtil.valueOrDefault(toNativeType(datatype), "string");
    int sqlType = NameUtil.getSqlType(nativeType);
    int size = JsonUtil.toInt(columnSize, 2000);
    int direction = "IN".equalsIgnoreCase(type) ? PARAM_IN : PARAM_OUT;
    return new ProcedureParameterMetadata(ordinal, direction, catalog, schema, procedure, name, sqlType,
        nativeType, size, size, 0, !required, defaultValue, description, required);
  }

  /** The native type name of a script datatype (xs:int, string, integer ...), in lower case. */
  public static String toNativeType(String datatype)
  {
    if (datatype == null) {
      return null;
    }
    String t = datatype.trim().toLowerCase(Locale.ENGLISH);
    int colon = t.indexOf(':');
    if (colon != -1) {
      t = t.substring(colon + 1);
    }
    if (t.equals("integer") || t.equals("int32")) {
      return "int";
    }
    if (t.equals("int64")) {
      return "long";
    }
    if (t.equals("bool")) {
      return "boolean";
    }
    if (t.equals("timestamp")) {
      return "datetime";
    }
    return t;
  }

  /**
   * Converts the date-time parameter values to text in the given format (the .NET-style
   * "fff" milliseconds and "zzz" offset are accepted), so scripts send them as the source expects.
   */
  public static void convertDateTimes(QueryTarget target, QueryParams params, String format)
  {
    if (params == null || format == null) {
      return;
    }
    SimpleDateFormat f = new SimpleDateFormat(format.replace("fff", "SSS").replace("zzz", "XXX"), Locale.ENGLISH);
    for (TypedValue2 p : params) {
      if (p != null && p.getValue() instanceof Date) {
        p.setValue(f.format((Date) p.getValue()));
      }
    }
  }

  /** Design-time queries only read the shape of a table (the DesignTime connection property). */
  public static boolean isDesignTime(RowQuery query, DataContext handler)
  {
    return handler != null && handler.getBoolean("DesignTime", false);
  }
}
