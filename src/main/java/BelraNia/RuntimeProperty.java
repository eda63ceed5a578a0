package BelraNia;

/**
 * One runtime-property request: a name, and a value to set (none for a query).
 */
class RuntimeProperty {

  private final String name;
  private final String value;

  RuntimeProperty(String name, String value) {
    this.name = name;
    this.value = value;
  }

  String getName() {
    return this.name;
  }

  /** Whether the request is for the named property (case is ignored). */
  boolean is(String propertyName) {
    return JsonUtil.equalsIgnoreCase(this.name, propertyName);
  }

  /** Whether the request queries the value instead of setting it. */
  boolean isQuery() {
    return this.value == null;
  }

  /** The value, trimmed ("" for none). */
  String getTrimmedValue() {
    return this.value == null ? "" : this.value.trim();
  }

  /** The value as given ("" for none). */
  String getValue() {
    return this.value == null ? "" : this.value;
  }

  /** The value as a boolean (true, yes, on, 1). */
  boolean getBooleanValue() {
    return JsonUtil.toBoolean(getTrimmedValue(), false);
  }
}
