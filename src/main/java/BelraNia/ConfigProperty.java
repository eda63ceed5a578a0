package BelraNia;

/**
 * One client configuration setting as given to a config call: "Name=Value" sets the value, a plain
 * "Name" queries it.
 */
public class ConfigProperty {

  private final String name;
  private final String value;
  private final boolean query;

  public ConfigProperty(String setting) {
    int eq = setting.indexOf('=');
    this.query = eq < 0;
    this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    this.value = eq < 0 ? "" : setting.substring(eq + 1).trim();
  }

  public String getName() {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }

  /** Whether the setting names the property, without regard to case. */
  public boolean is(String property) {
    return this.name.equalsIgnoreCase(property);
  }

  /** True when the setting only asks for the current value. */
  public boolean isQuery() {
    return this.query;
  }

  /** The value as a boolean: "true" (any case), "yes" or a non-zero number. */
  public boolean getBoolean() {
    String v = this.value.toLowerCase();
    if (v.equals("true") || v.equals("yes")) {
      return true;
    }
    try {
      return Integer.parseInt(v) != 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
