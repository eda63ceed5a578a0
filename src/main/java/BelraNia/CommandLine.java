package BelraNia;

import java.util.Locale;

/**
 * Reads the driver's command line. Options start with "-" or "--" and are matched ignoring case:
 * the switches -nodeid, -build, -version and -license; the valued options -port, -host, -user,
 * -password and -database, each followed by its value; any other argument is a connection setting written
 * Name=Value.
 */
public class CommandLine {
  public static final String NODE_ID = "nodeid";
  public static final String BUILD = "build";
  public static final String VERSION = "version";
  public static final String LICENSE = "license";
  public static final String PORT = "port";
  public static final String HOST = "host";
  public static final String USER = "user";
  public static final String PASSWORD = "password";
  public static final String DATABASE = "database";

  private static final String[] SWITCHES = { NODE_ID, BUILD, VERSION, LICENSE };
  private static final String[] VALUED = { PORT, HOST, USER, PASSWORD, DATABASE };

  public static CommandLineOptions parse(String[] args) throws Exception {
    CommandLineOptions options = new CommandLineOptions();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-")) {
        String name = arg.substring(arg.startsWith("--") ? 2 : 1).toLowerCase(Locale.ROOT);
        if (contains(SWITCHES, name)) {
          options.addSwitch(name);
        } else if (contains(VALUED, name)) {
          if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
            throw new Exception("The option " + arg + " needs a value.");
          }
          options.setValue(name, args[++i]);
        } else {
          throw new Exception("Unknown option: " + arg);
        }
      } else {
        int eq = arg.indexOf('=');
        if (eq <= 0) {
          throw new Exception("Unexpected argument: " + arg + " (connection settings are written Name=Value).");
        }
        options.addSetting(arg.substring(0, eq), arg.substring(eq + 1));
      }
    }
    return options;
  }

  /** Runs the driver's default command-line action: JsonDriverRunner starts the server. */
  public static void run(JsonDriverRunner runner, CommandLineOptions options, String title) throws Exception {
    runner.run(options, title);
  }

  private static boolean contains(String[] names, String name) {
    for (String n : names) {
      if (n.equals(name)) {
        return true;
      }
    }
    return false;
  }
}
