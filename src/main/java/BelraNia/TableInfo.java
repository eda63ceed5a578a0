package BelraNia;

import java.util.Hashtable;

/**
 * A column record: ordinal, SQL data type, catalog, schema, table and base table, column and base
 * column names, type name, size, precision, scale, default value, the column flags, description
 * and the reference it points to, and the other attributes of the column by name (other:xPath,
 * IsPseudoColumn ...). -1 for size, precision or scale means unknown.
 */
public class TableInfo {
  private final int ordinal;
  private final int dataType;
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String baseTableName;
  private final String columnName;
  private final String baseColumnName;
  private final String typeName;
  private final int extra;
  private final int columnSize;
  private final int precision;
  private final int scale;
  private final String defaultValue;
  private final boolean autoIncrement;
  private final boolean readOnly;
  private final boolean hidden;
  private final boolean nullable;
  private final boolean unique;
  private final boolean key;
  private final boolean generated;
  private final String description;
  private final String reference;
  private final Hashtable attributes;

  public TableInfo(int ordinal, int dataType, String catalog, String schema, String tableName,
      String baseTableName, String columnName, String baseColumnName, String typeName, int extra, int columnSize,
      int precision, int scale, String defaultValue, boolean autoIncrement, boolean readOnly, boolean hidden,
      boolean nullable, boolean unique, boolean key, boolean generated, String description, String reference,
      Hashtable attributes) {
    this.ordinal = ordinal;
    this.dataType = dataType;
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.baseTableName = baseTableName;
    this.columnName = columnName;
    this.baseColumnName = baseColumnName;
    this.typeName = typeName;
    this.extra = extra;
    this.columnSize = columnSize;
    this.precision = precision;
    this.scale = scale;
    this.defaultValue = defaultValue;
    this.autoIncrement = autoIncrement;
    this.readOnly = readOnly;
    this.hidden = hidden;
    this.nullable = nullable;
    this.unique = unique;
    this.key = key;
    this.generated = generated;
    this.description = description;
    this.reference = reference;
    this.attributes = attributes == null ? new Hashtable() : attributes;
  }

  /** A column without other attributes. */
  public TableInfo(int ordinal, int dataType, String catalog, String schema, String tableName,
      String baseTableName, String columnName, String baseColumnName, String typeName, int extra, int columnSize,
      int precision, int scale, String defaultValue, boolean autoIncrement, boolean readOnly, boolean hidden,
      boolean nullable, boolean unique, boolean key, boolean generated, String description, String reference) {
    this(ordinal, dataType, catalog, schema, tableName, baseTableName, columnName, baseColumnName, typeName, extra,
        columnSize, precision, scale, defaultValue, autoIncrement, readOnly, hidden, nullable, unique, key, generated,
        description, reference, null);
  }

  /** A nullable column of the table with the type and size given; precision is the size, scale unknown. */
  public TableInfo(String columnName, String tableName, int dataType, int columnSize) {
    this(0, dataType, null, null, tableName, tableName, columnName, columnName, null, 0, columnSize, columnSize, -1,
        null, false, false, false, true, false, false, false, null, null);
  }

  /** A nullable column with the type and size given. */
  public TableInfo(String columnName, int dataType, int columnSize) {
    this(columnName, null, dataType, columnSize);
  }

  /** A copy of the source column with the values given; the attributes are kept. */
  public static TableInfo copyWith(TableInfo source, int ordinal, int dataType, String catalog, String schema,
      String tableName, String baseTableName, String columnName, String baseColumnName, String typeName, int extra,
      int columnSize, int precision, int scale, String defaultValue, boolean autoIncrement, boolean readOnly,
      boolean hidden, boolean nullable, boolean unique, boolean key, boolean generated, String description,
      String reference) {
    return new TableInfo(ordinal, dataType, catalog, schema, tableName, baseTableName, columnName, baseColumnName,
        typeName, extra, columnSize, precision, scale, defaultValue, autoIncrement, readOnly, hidden, nullable, unique,
        key, generated, description, reference, source.attributes);
  }

  public int getOrdinal() {
    return this.ordinal;
  }

  public int getDataType() {
    return this.dataType;
  }

  public int getType() {
    return this.dataType;
  }

  public String getCatalog() {
    return this.catalog;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getTableName() {
    return this.tableName;
  }

  public String getBaseTableName() {
    return this.baseTableName;
  }

  public String getName() {
    return this.columnName;
  }

  public String getColumnName() {
    return this.columnName;
  }

  public String getBaseColumnName() {
    return this.baseColumnName;
  }

  public String getTypeName() {
    return this.typeName;
  }

  public String getDataTypeName() {
    return this.typeName;
  }

  public int getColumnSize() {
    return this.columnSize;
  }

  public int getLength() {
    return this.columnSize;
  }

  public int getSize() {
    return this.columnSize;
  }

  public int getPrecision() {
    return this.precision;
  }

  public int getScale() {
    return this.scale;
  }

  public String getDefaultValue() {
    return this.defaultValue;
  }

  public boolean isAutoIncrement() {
    return this.autoIncrement;
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  public boolean isHidden() {
    return this.hidden;
  }

  public boolean isNullable() {
    return this.nullable;
  }

  public boolean isUnique() {
    return this.unique;
  }

  public boolean isKey() {
    return this.key;
  }

  public boolean isGenerated() {
    return this.generated;
  }

  public String getDescription() {
    return this.description;
  }

  public String getReference() {
    return this.reference;
  }

  /** The attribute of the name, or null. */
  public String getAttribute(String name) {
    Object value = name == null ? null : this.attributes.get(name);
    return value == null ? null : value.toString();
  }

  /** A copy of the source column at another ordinal. */
  public TableInfo(int ordinal, TableInfo source) {
    this(ordinal, source.dataType, source.catalog, source.schema, source.tableName, source.baseTableName,
        source.columnName, source.baseColumnName, source.typeName, source.extra, source.columnSize, source.precision,
        source.scale, source.defaultValue, source.autoIncrement, source.readOnly, source.hidden, source.nullable,
        source.unique, source.key, source.generated, source.description, source.reference, source.attributes);
  }

  /** A column of the table known by its name only: nullable text of unknown size. */
  public TableInfo(String columnName, String tableName) {
    this(columnName, tableName, java.sql.Types.VARCHAR, -1);
  }

  /** Whether the column locates a row in a filter of column = value terms: a key column does. */
  public boolean isFilterable() {
    return this.key;
  }
}
