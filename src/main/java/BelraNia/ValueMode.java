package BelraNia;

/**
 * How empty and null values of the source are reported: the EmptyValueMode property chooses
 * between EmptyAsEmpty and EmptyAsNull, the NullValueMode property between NullAsNull and
 * NullAsEmpty (names without regard to case).
 */
public final class ValueMode {
  public static final ValueMode EMPTY_AS_EMPTY = new ValueMode("EmptyAsEmpty");
  public static final ValueMode EMPTY_AS_NULL = new ValueMode("EmptyAsNull");
  public static final ValueMode NULL_AS_NULL = new ValueMode("NullAsNull");
  public static final ValueMode NULL_AS_EMPTY = new ValueMode("NullAsEmpty");
  public static final ValueMode DEFAULT_EMPTY = EMPTY_AS_EMPTY;
  public static final ValueMode DEFAULT_NULL = NULL_AS_NULL;

  private final String name;

  private ValueMode(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public static ValueMode parseEmptyValueMode(String value) throws JsonException {
    return parse(value, "EmptyValueMode", DEFAULT_EMPTY, EMPTY_AS_EMPTY, EMPTY_AS_NULL);
  }

  public static ValueMode parseNullValueMode(String value) throws JsonException {
    return parse(value, "NullValueMode", DEFAULT_NULL, NULL_AS_NULL, NULL_AS_EMPTY);
  }

  private static ValueMode parse(String value, String property, ValueMode def, ValueMode... modes) throws JsonException {
    if (JsonUtil.isBlank(value)) {
      return def;
    }
    for (ValueMode m : modes) {
      if (m.name.equalsIgnoreCase(value.trim())) {
        return m;
      }
    }
    throw ExceptionFactory.create("ConnectionException", "Invalid value for {0}: [{1}].", property, value);
  }

  @Override
  public String toString() {
    return this.name;
  }
}
