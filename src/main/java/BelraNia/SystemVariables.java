package BelraNia;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The collection of MySQL system variables in effect for an application
 */

class SystemVariables {

  /**
   * Creates an instance with a listener that receives notification when the
   * value of a system variable is changed
   */
  public SystemVariables(VariableListener listener) {
    this.listener = listener;

    // The defaults table is static and filled once by the first instance; the check and fill are
    // synchronized on the class and the time zone is read at that moment.
    synchronized (SystemVariables.class) {
    if (defaults == null) {
      defaults = new Hashtable();
      defaults.put(CHARACTER_SET_CLIENT, Charsets.DEFAULT);
      defaults.put(CHARACTER_SET_SERVER, Charsets.DEFAULT);
      defaults.put(CHARACTER_SET_CONNECTION, Charsets.DEFAULT);
      defaults.put(CHARACTER_SET_RESULTS, Charsets.DEFAULT);
      defaults.put(AUTO_INCREMENT_INCREMENT, "1");
      defaults.put(AUTO_INCREMENT_OFFSET, "1");
      defaults.put(AUTOCOMMIT, "1");
      defaults.put(MAX_ALLOWED_PACKET, "8388608");
      defaults.put(NET_BUFFER_LENGTH, "16384");
      defaults.put(VERSION_COMMENT, "18.0.6886.0");
      defaults.put(SQL_MODE, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
      defaults.put(LOWER_CASE_TABLE_NAMES, "1");
      defaults.put(SQL_SAFE_UPDATES, "0");
      defaults.put(SQL_QUOTE_SHOW_CREATE, "1");
      defaults.put(WAIT_TIMEOUT, "28800");
      defaults.put(INTERACTIVE_TIMEOUT, "28800");
      defaults.put(SQL_SELECT_LIMIT, "18446744073709551615");
      defaults.put(SQL_AUTO_IS_NULL, "OFF");
      // The version is read from serverVersion at first construction, so later changes to that
      // field are not reflected.
      defaults.put(VERSION, serverVersion);
      defaults.put(GENERAL_LOG, "0");
      defaults.put(GENERAL_LOG_FILE, "");
      defaults.put(NET_WRITE_TIMEOUT, "60");
      defaults.put(OLD_PASSWORDS, "0");
      defaults.put(PERFORMANCE_SCHEMA, "0");
      defaults.put(LOG_OUTPUT, "FILE");
      defaults.put(MAX_CONNECTIONS, "0");
      defaults.put(MAX_SESSIONS, "0");
      defaults.put(MAX_USERS, "2147483647");
      defaults.put(MAX_DATABASES, "2147483647");
      defaults.put(REQUIRE_SSL, "FALSE");
      defaults.put(TIME_ZONE, "SYSTEM");
      defaults.put(QUERY_CACHE_SIZE, "0");
      defaults.put(QUERY_CACHE_TYPE, "OFF");
      defaults.put(TX_ISOLATION, "REPEATABLE-READ");
      defaults.put(INIT_CONNECT, "");
      defaults.put(CLOUDHUB_SSL_CERT, "");
      defaults.put(SYSTEM_TIME_ZONE, Calendar.getInstance().getTimeZone().getID());
    }
    }

    // Copy the defaults into the defined values
    values = copyTable(defaults);
  }

  /**
   * Returns the value of the specified system variable, <CODE>null</CODE> if it
   * is undefined for the application
   */
  public String get(String name) {
    // Keys are stored in lower case, so lookups ignore case.
    String lc_name = name.toLowerCase();
    if (values.containsKey(lc_name)) {
      return (String) values.get(lc_name);
    }
    else {
      return null;
    }
  }

  /**
   * Returns {@code true} if the system variable can be set
   */
  public boolean isSettable(String name) {
    boolean result = true;

    // Check if the variable can be set
    for (String variable : limitedVariables) {
      if (JsonUtil.equalsIgnoreCase(variable, name)) {
        result = false;
        break;
      }
    }

    // A variable is settable only when it is not in the limited list and is already defined.
    return result ? isKnown(name) : result;
  }

  /**
   * Returns the value of the specified integer system variable, the
   * default value if it is undefined for the application
   */
  public int getInt(String name, int def_value) {
    int result = def_value;

    try {
      // An unparsable value falls back to the default.
      result = JsonUtil.toInt(get(name), def_value);
    }
    catch (RuntimeException exc) {
    }

    return result;
  }

  /**
   * Returns the value of the specified boolean system variable, the
   * default value if it is undefined for the application
   */
  public boolean getBoolean(String name, boolean def_value) {
    boolean result = def_value;

    try {
      result = JsonUtil.parseBoolean(get(name), def_value);
    }
    catch (JsonException exc) {
    }

    return result;
  }

  /**
   * Returns the value of the specified long system variable, the
   * default value if it is undefined for the application
   */
  public long getLong(String name, long def_value) {
    long result = def_value;

    try {
      result = JsonUtil.toLong(get(name), def_value);
    }
    catch (RuntimeException exc) {
    }

    return result;
  }

  /**
   * Indicates whether the given system variable is defined
   */
  public boolean isKnown(String name) {
    String lc_name = name.toLowerCase();
    return values.containsKey(lc_name);
  }

  /**
   * Sets the specified system variable to the given value
   */
  public void set(String name, String value) {
    setInternal(name, value, Boolean.valueOf(false));
  }
  
  /*
   * Set a variable/value pair, notifying the listener unless systemVar is set
   */
  private void setInternal(String name, String value, Boolean systemVar) {
    // A null value is ignored without any notification.
    if (null == value) {
      return;
    }

    // The literal NULL clears the value to an empty string, while DEFAULT restores the default or
    // an empty string if the variable has none.
    if (value.equalsIgnoreCase("NULL")) {
      value = "";
    }
    else if (value.equalsIgnoreCase("DEFAULT")) {
      // Use the default value for this variable
      name = name.toLowerCase();
      if (defaults.containsKey(name)) {
        value = (String) defaults.get(name);
      }
      else {
        value = "";
      }
    }

    values.put(name.toLowerCase(), value);

    // The public set always notifies the listener; only internal updates suppress the
    // notification.
    if (!systemVar) {
      notifyListener(name.toLowerCase(), value);
    }
  }

  /**
   * Returns the names of all defined system variables
   */
  public String[] names() {
    // The names of the system variables are always assigned to be
    // lower case
    String[] result = new String[values.size()];
    Enumeration temp_enum = values.keys();

    int offset = 0;
    while (temp_enum.hasMoreElements()) {
      result[offset++] = (String) temp_enum.nextElement();
    }

    return result;
  }

  /**
   * Creates a copy of this set of system variables
   */
  @Override
public SystemVariables clone() {
    // The listener is set from the constructor
    SystemVariables result = new SystemVariables(listener);
    result.copyFrom(this);

    return result;
  }

  /**
   * Copies all values from the specified system variables instance to this one
   */
  public void copyFrom(SystemVariables src) {
    values = copyTable(src.values);
  }

  /**
   * Creates a copy of the hashtable used to manage system variable name/value
   * pairs
   */
  private Hashtable copyTable(Hashtable src) {
    Hashtable result = new Hashtable();

    Enumeration key_enum = src.keys();
    while (key_enum.hasMoreElements()) {
      String next_key = (String) key_enum.nextElement();
      result.put(next_key, src.get(next_key));
    }

    return result;
  }

  /**
   * Informs the listener that a system variable's value has been changed
   */
  private void notifyListener(String name, String value) {
    if (listener != null) {
      listener.variableChanged(name, value);
    }
  }

  // Possible system variables
  public static String VERSION_COMMENT = "version_comment";
  public static String MAX_ALLOWED_PACKET = "max_allowed_packet";
  public static String NET_BUFFER_LENGTH = "net_buffer_length";
  public static String CHARACTER_SET_CLIENT = "character_set_client";
  public static String CHARACTER_SET_SERVER = "character_set_server";
  public static String CHARACTER_SET_CONNECTION = "character_set_connection";
  public static String CHARACTER_SET_RESULTS = "character_set_results";
  public static String SQL_MODE = "sql_mode";
  public static String AUTO_INCREMENT_INCREMENT = "auto_increment_increment";
  public static String AUTO_INCREMENT_OFFSET = "auto_increment_offset";
  public static String AUTOCOMMIT = "autocommit";
  public static String LOWER_CASE_TABLE_NAMES = "lower_case_table_names";
  public static String SQL_SAFE_UPDATES = "sql_safe_updates";
  public static String SQL_QUOTE_SHOW_CREATE = "sql_quote_show_create";
  public static String WAIT_TIMEOUT = "wait_timeout";
  public static String INTERACTIVE_TIMEOUT = "interactive_timeout";
  public static String SQL_SELECT_LIMIT = "sql_select_limit";
  public static String SQL_AUTO_IS_NULL = "sql_auto_is_null";
  public static String VERSION = "version";
  public static String GENERAL_LOG = "general_log";
  public static String GENERAL_LOG_FILE = "general_log_file";
  public static String NET_WRITE_TIMEOUT = "net_write_timeout";
  public static String OLD_PASSWORDS = "old_passwords";
  public static String PERFORMANCE_SCHEMA = "performance_schema";
  public static String LOG_OUTPUT = "log_output";
  public static String MAX_CONNECTIONS = "max_connections";
  public static String MAX_SESSIONS = "max_sessions";
  public static String MAX_USERS = "max_users";
  public static String MAX_DATABASES = "max_databases";
  public static String REQUIRE_SSL = "require_ssl";
  public static String TIME_ZONE = "time_zone";
  public static String SYSTEM_TIME_ZONE = "system_time_zone";
  public static String TX_ISOLATION ="tx_isolation";
  public static String QUERY_CACHE_SIZE="query_cache_size";
  public static String QUERY_CACHE_TYPE="query_cache_type";
  public static String INIT_CONNECT="init_connect";
  
  // Not a MySQL server variable
  public static String CLOUDHUB_SSL_CERT = "cloudhub_ssl_cert";  

  /**
   * System variables that cannot be set
   */
  private static final String[] limitedVariables = {
    MAX_CONNECTIONS, MAX_SESSIONS, MAX_USERS, MAX_DATABASES};

  /**
   * The MySQL server version reported by the version variable
   */
  public static String serverVersion = "5.7.6";

  /**
   * The scope used to set the value of global system variables
   */
  public static final String SCOPE_GLOBAL = "GLOBAL";

  /**
   * The scope used to set the value of system variables at the session level
   * for an application
   */
  public static final String SCOPE_SESSION = "SESSION";

  /**
   * The default values for system variables
   */
  private static Hashtable defaults;

  /**
   * The values defined for the system variables
   */
  private Hashtable values;

  /**
   * The listener notified when a system variable's value is changed
   */
  private VariableListener listener;

}
