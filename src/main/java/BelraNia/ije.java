package BelraNia;

/**
 * One runtime-property request: a name, and a value to set (none for a query).
 */
class ije {

  private final String name;
  private final String value;

  ije(String name, String value) {
    this.name = name;
    this.value = value;
  }

  String getName() {
    return this.name;
  }

  /** Whether the request is for the named property (case is ignored). */
  boolean a(String propertyName) {
    return JsonUtil.equalsIgnoreCase(this.name, propertyName);
  }

  /** Whether the request queries the value instead of setting it. */
  boolean b() {
    return this.value == null;
  }

  /** The value, trimmed ("" for none). */
  String d() {
    return this.value == null ? "" : this.value.trim();
  }

  /** The value as given ("" for none). */
  String e() {
    return this.value == null ? "" : this.value;
  }

  /** The value as a boolean (true, yes, on, 1). */
  boolean f() {
    return JsonUtil.toBoolean(d(), false);
  }
}
