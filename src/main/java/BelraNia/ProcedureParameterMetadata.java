package BelraNia;

/**
 * A parameter of a stored procedure: ordinal, direction, catalog, schema, procedure and parameter
 * names, SQL data type and type name, size, precision, scale, nullability, default value,
 * description and whether it is required.
 */
public class ProcedureParameterMetadata {
  private final int ordinal;
  private final int direction;
  private final String catalog;
  private final String schema;
  private final String procedureName;
  private final String name;
  private final int dataType;
  private final String typeName;
  private final int size;
  private final int precision;
  private final int scale;
  private final boolean nullable;
  private final String defaultValue;
  private final String description;
  private final boolean required;

  public ProcedureParameterMetadata(int ordinal, int direction, String catalog, String schema,
      String procedureName, String name, int dataType, String typeName, int size, int precision, int scale,
      boolean nullable, String defaultValue, String description, boolean required) {
    this.ordinal = ordinal;
    this.direction = direction;
    this.catalog = catalog;
    this.schema = schema;
    this.procedureName = procedureName;
    this.name = name;
    this.dataType = dataType;
    this.typeName = typeName;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.defaultValue = defaultValue;
    this.description = description;
    this.required = required;
  }

  /** A copy of the source parameter with the values given. */
  public static ProcedureParameterMetadata copyWith(ProcedureParameterMetadata source, int ordinal, int direction,
      String catalog, String schema, String procedureName, String name, int dataType, String typeName, int size,
      int precision, int scale, boolean nullable, String defaultValue, String description, boolean required) {
    return new ProcedureParameterMetadata(ordinal, direction, catalog, schema, procedureName, name, dataType,
        typeName, size, precision, scale, nullable, defaultValue, description, required);
  }

  public int getOrdinal() {
    return this.ordinal;
  }

  public int getDirection() {
    return this.direction;
  }

  public String getCatalog() {
    return this.catalog;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getProcedureName() {
    return this.procedureName;
  }

  public String getName() {
    return this.name;
  }

  public int getDataType() {
    return this.dataType;
  }

  public String getTypeName() {
    return this.typeName;
  }

  public String getDataTypeName() {
    return this.typeName;
  }

  public int getSize() {
    return this.size;
  }

  public int getLength() {
    return this.size;
  }

  public int getPrecision() {
    return this.precision;
  }

  public int getScale() {
    return this.scale;
  }

  public boolean isNullable() {
    return this.nullable;
  }

  public String getDefaultValue() {
    return this.defaultValue;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isRequired() {
    return this.required;
  }
}
