package BelraNia;

/**
 * Which driver a connection builds: the default script driver, the one for enhanced SQL, or the
 * drivers a statement asks for to read or to write. A driver class set on the connection replaces
 * the class of the type while the type code stays.
 */
public class DriverType {
  /**
   * The script driver chain, outermost first: CancelableDriver holds the OAuth session (it only
   * hands calls on unless OAuth is initiated), RsdReader answers the tables that have schema files
   * (.rsd / .rsb under Location, embedded scripts) and hands the rest to ScriptDataDriver, which
   * reads the JSON tables without schema files.
   */
  public static final Class[] SCRIPT_DRIVER_CHAIN = { CancelableDriver.class, RsdReader.class, ScriptDataDriver.class };

  public static final DriverType DEFAULT = new DriverType(0, null);
  public static final DriverType ENHANCED_SQL = new DriverType(1, null);
  public static final DriverType READ = new DriverType(2, null);
  public static final DriverType WRITE = new DriverType(3, null);

  public final int type;
  public final Class driverClass;

  public DriverType(int type, Class driverClass) {
    this.type = type;
    this.driverClass = driverClass;
  }

  /** The classes to build, outermost first: the one set, else the script driver chain. */
  public Class[] getDriverClasses() {
    return this.driverClass != null ? new Class[] { this.driverClass } : SCRIPT_DRIVER_CHAIN.clone();
  }
}
