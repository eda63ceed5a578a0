package BelraNia;

/**
 * The default command-line run: starts the MySQL remoting server (MySqlServer) over one database
 * whose settings are the Name=Value connection settings of the command line, joined into a
 * connection string by ConnectionStringBuilder. -port (default 3306), -host (the local address to
 * listen on; all when not given), -user and -password (the account that may log in) and -database
 * (default "JSON") set the rest. The server's log goes to
 * standard output (errors and connections).
 */
public class JsonDriverRunner {
  /** Starts the server once the installed licence is a server licence (validateLicense refuses otherwise). */
  public void run(CommandLineOptions options, String title) throws Exception {
    MySqlServer server = new MySqlServer(null);
    server.validateLicense(LicenseManager.getLicenseType(17, getClass()), title);
    start(server, options, title);
  }

  /** Configures and starts the server for the command-line options: what run does after the licence check. */
  public void start(MySqlServer server, CommandLineOptions options, String title) throws Exception {
    String user = options.get(CommandLine.USER, null);
    String password = options.get(CommandLine.PASSWORD, null);
    if (user == null || password == null) {
      throw new Exception("The -user and -password options are needed to start the server.");
    }
    int port;
    try {
      port = Integer.parseInt(options.get(CommandLine.PORT, "3306"));
    } catch (NumberFormatException e) {
      throw new Exception("The -port option needs a number: " + options.get(CommandLine.PORT, ""));
    }
    String database = options.get(CommandLine.DATABASE, "JSON");

    ConnectionStringBuilder settings = new ConnectionStringBuilder();
    for (String[] setting : options.getSettings()) {
      settings.addPair(setting[0], setting[1]);
    }

    server.setLogger(new ConsoleLog(System.out, 2));
    server.setListeningPort(port);
    String host = options.get(CommandLine.HOST, null);
    if (host != null) {
      server.configure("LocalHost=" + host);
    }
    server.createUser(user, password);
    server.createDatabase(database, user, settings.build());
    server.setAccess(database, user, -1);
    server.start();
    System.out.println(title + ": listening on port " + port + " (database " + database + ").");
  }
}
