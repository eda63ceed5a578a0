package BelraNia;

import java.util.List;

/**
 * This interface describes a set of methods for accessing metadata.
 */
public interface MetadataSource
{
  /**
   * Get the key defined for this object.
   */
  public String getKey();

  /**
   * Get the type of the source.
   */
  public String getType();

  /**
   * Get the names defined for this object.
   */
  public List<String> getNames();

  /**
   * Get a named property.
   */
  public String getProperty(String name);

  /**
   * Set a named property.
   */
  public void setProperty(String name, String value) throws Exception;


  /////////////////////////////////////////////////////////////////////
  // Methods used for catalog introspection.
  /////////////////////////////////////////////////////////////////////


  /**
   * Find table items.
   */
  public ProcedureInfo[] findItems(String schema, String name, String type) throws Exception;

  /**
   * Find links defined for a table.
   */
  public ProcedureInfo[] findLinks(String schema, String primary, String foreign) throws Exception;

  /**
   * Find column entries of a table.
   */
  public TableInfo[] findEntries(String schema, String table, String name) throws Exception;

  /**
   * Find procedure records.
   */
  public PrimaryKeyInfo[] findRecords(String schema, String name, String type) throws Exception;

  /**
   * Find the parameters of a procedure.
   */
  public ProcedureParameterMetadata[] findResults(String schema, String procedure, String attr) throws Exception;



  /////////////////////////////////////////////////////////////////////
  // Methods used for handling events.
  /////////////////////////////////////////////////////////////////////


  /**
   * Register an event handler with the source.
   */
  public void register(EventHandler handler);

  /**
   * Get a lookup provider for a given from clause.
   */
  public ExpressionScope lookup(FromClause from);

  /**
   * Get the context for this data source.
   */
  public ConnectionLog getContext();

  /**
   * Get the handle attached to this source.
   */
  public Object getHandle();

  /**
   * @see #getHandle()
   */
  public void setHandle(Object handle);
}
