package BelraNia;

/**
 * The kind of schema object a metadata listing asks for: tables, views or stored procedures.
 */
public enum SchemaType {
  ST_TABLE,
  ST_VIEW,
  ST_STORED_PROCEDURE
}
