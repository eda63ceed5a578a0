package BelraNia;

import java.io.File;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The connection settings as the script driver sees them: values set in memory on the driver
 * (put) come first, then the connection's properties. It also answers where the scripts are
 * (Location), the catalog and schema the script tables are listed under, and the column sizes of
 * script columns.
 */
public class DataContext
{
  private final MetadataSource source;
  private final Hashtable<String, String> overrides = new Hashtable<String, String>();

  public DataContext(MetadataSource source)
  {
    this.source = source;
  }

  public MetadataSource getConnection()
  {
    return source;
  }

  /** The in-memory value of the name, else the connection property; null if neither is set. */
  public String get(String name)
  {
    if (name == null) {
      return null;
    }
    String v = overrides.get(name.toLowerCase(Locale.ENGLISH));
    if (v == null && source != null) {
      v = source.getProperty(name);
    }
    return v;
  }

  /** Sets an in-memory value; null removes it. */
  public void put(String name, String value)
  {
    String k = name.toLowerCase(Locale.ENGLISH);
    if (value == null) {
      overrides.remove(k);
    } else {
      overrides.put(k, value);
    }
  }

  public String getString(String name)
  {
    return get(name);
  }

  public boolean getBoolean(String name, boolean dflt)
  {
    return JsonUtil.toBoolean(get(name), dflt);
  }

  /** The Location property: the folder of the schema files, "" when none is set. */
  public String getLocation()
  {
    return JsonUtil.valueOrDefault(get("Location"), "");
  }

  /** The sub-folder of Location that holds the scripts, when one is configured. */
  public String getScriptFolder()
  {
    return get("ScriptFolder");
  }

  /** The folder the scripts are read from: Location, or its script folder when one is set. */
  public String getScriptLocation()
  {
    String folder = getScriptFolder();
    String location = resolvePath(getLocation());
    if (JsonUtil.isNullOrEmpty(folder)) {
      return location;
    }
    return JsonUtil.combinePath(location, folder);
  }

  /**
   * An absolute form of a local path (as the connection resolves it: home and driver folders);
   * empty, remote and jar:// paths are returned as they are.
   */
  public String resolvePath(String path)
  {
    if (JsonUtil.isNullOrEmpty(path) || ScriptLoader.isJarPath(path) || JsonUtil.isRemotePath(path)) {
      return path;
    }
    if (source instanceof JsonConnection) {
      String resolved = ((JsonConnection) source).resolvePath(path, true);
      if (resolved != null) {
        return resolved;
      }
    }
    if (path.toLowerCase(Locale.ENGLISH).startsWith("file://")) {
      path = JsonUtil.fileUrlToPath(path);
    }
    return new File(path).getAbsolutePath();
  }

  /** The catalog the script tables are listed under: the connection's key. */
  public String getCatalog()
  {
    return source == null ? null : source.getKey();
  }

  /** The schema the script tables are listed under: the connection's type. */
  public String getSchema()
  {
    return source == null ? null : source.getType();
  }

  public String[] getCatalogs()
  {
    return new String[] { getCatalog() };
  }

  public ColumnInfo[] getSchemas(String catalog)
  {
    return new ColumnInfo[] { new ColumnInfo(catalog, getSchema(), null) };
  }

  /** Whether the connection only previews data (the Preview property). */
  public boolean isPreview()
  {
    return getBoolean("Preview", false);
  }

  /** Whether table and column names are shown in upper case (the UpperCaseNames property). */
  public boolean isUpperCaseNames()
  {
    return getBoolean("UpperCaseNames", false);
  }

  /**
   * The length, scale and radix of a script column of the java.sql.Types type. A column size given
   * by the script wins; strings default to 2000 characters (255 for keys), numbers to their
   * digits with radix 10, date-times to the length of their text form.
   */
  public int[] getColumnDimensions(int type, String columnSize, String scale, boolean isKey)
  {
    int length;
    int sc = JsonUtil.toInt(scale, 0);
    int radix = 0;
    switch (type) {
      case Types.INTEGER: length = 10; radix = 10; break;
      case Types.SMALLINT: length = 5; radix = 10; break;
      case Types.TINYINT: length = 3; radix = 10; break;
      case Types.BIGINT: length = 19; radix = 10; break;
      case Types.REAL: length = 7; radix = 10; break;
      case Types.DOUBLE: length = 15; radix = 10; break;
      case Types.DECIMAL: length = 38; radix = 10; break;
      case Types.BOOLEAN: length = 1; break;
      case Types.DATE: length = 10; break;
      case Types.TIME: length = 8; break;
      case Types.TIMESTAMP: length = 23; break;
      default: length = isKey ? 255 : 2000; break;
    }
    if (!JsonUtil.isNullOrEmpty(columnSize)) {
      length = JsonUtil.toInt(columnSize, length);
    }
    return new int[] { length, sc, radix };
  }
}
