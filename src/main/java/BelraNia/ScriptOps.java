package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The operations scripts call by name (rsb:call op="...", rsb:push op="..."), each the class that
 * runs it. Names compare without regard to case. utiladoCloudOAuth picks its class by the
 * operation input of the call.
 */
public final class ScriptOps
{
  private static final Hashtable<String, String> OPS = new Hashtable<String, String>();

  static {
    OPS.put("jsonproviderget", "BelraNia.JsonGetOp");
    OPS.put("jsonprovidersystablecolumns", "BelraNia.JsonSysTable");
    OPS.put("jsonprovidersystables", "BelraNia.JsonTablesOp");
    OPS.put("jsonprovidercreateschema", "BelraNia.JsonCreateSchemaOp");
    OPS.put("utiladocloudoauth", "BelraNia.CloudOAuthOp");
    OPS.put("jsonprovidertestconnection", "BelraNia.JsonTestConnectionOp");
    OPS.put("jsonproviderdisconnect", "BelraNia.JsonDisconnectOp");
    OPS.put("coreclearmetadatacache", "BelraNia.ClearMetadataCacheOp");
    OPS.put("coreinstalllicense", "BelraNia.InstallLicenseOp");
  }

  private ScriptOps()
  {
  }

  /** Registers (or replaces) the class of an operation. */
  public static void register(String op, String className)
  {
    OPS.put(op.toLowerCase(Locale.ENGLISH), className);
  }

  /** A new instance of the operation, for a call with these inputs. */
  public static RowHandler create(String op, ConfigEntry inputs) throws JsonException
  {
    String key = op == null ? "" : op.toLowerCase(Locale.ENGLISH);
    String className = OPS.get(key);
    if (className == null && key.equals("utiladocloudoauth")) {
      String operation = inputs == null ? null : inputs.get("operation");
      className = "GetOAuthAuthorizationURL".equalsIgnoreCase(operation) ? "BelraNia.OAuthAuthorizeInfo" : "BelraNia.OAuthExchangeOp";
    }
    if (className == null) {
      throw new ConnectionException("rsb:call", "Unknown operation: " + op + ".");
    }
    try {
      return (RowHandler) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new ConnectionException("rsb:call", "The operation " + op + " cannot be created: " + JsonUtil.getMessage(e), e);
    }
  }
}
