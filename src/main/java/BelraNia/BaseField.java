package BelraNia;

/**
 * Base of record fields: an id, flag bits, a value type, the field's names and its external name.
 * Subclasses say how the flags mark key, unique and nullable fields.
 */
public abstract class BaseField {

  protected final long id;
  protected final int flags;
  protected final DataType type;
  protected final String[] names;
  protected final String externalName;

  protected BaseField(long id, int flags, DataType type, String[] names, String externalName) {
    this.id = id;
    this.flags = flags;
    this.type = type;
    this.names = names;
    this.externalName = externalName;
  }

  public abstract boolean isKey();

  public abstract boolean isUnique();

  public abstract boolean isNullable();
}
