package BelraNia;

/**
 * One configuration command of a server: "Name=Value" sets a property, "Name" asks for its
 * value.
 */
class PropertyCommand {
  private final String name;
  private final String value;

  public PropertyCommand(String command) {
    int eq = command.indexOf('=');
    this.name = (eq < 0 ? command : command.substring(0, eq)).trim();
    this.value = eq < 0 ? null : command.substring(eq + 1).trim();
  }

  public boolean is(String property) {
    return name.equalsIgnoreCase(property);
  }

  public boolean isQuery() {
    return value == null;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean getBooleanValue() {
    return JsonUtil.toBoolean(value, false);
  }

  public int getIntValue() {
    return JsonUtil.parseInt(value);
  }
}
