/*
 * Typed collection of ColumnInfo entries keyed by each entry's value, with index and key lookups
 * that return the entry, its catalog name or its value. Key lookups go through getByName, and
 * sorting orders entries by catalog name, then by value.
 */
package BelraNia;

public class ColumnCollection2
  extends ColumnCollection<ColumnInfo>
{
  public ColumnCollection2(ColumnInfo[] columns)
  {
    super(columns);
  }
  
  public ColumnCollection2()
  {
    super(new ColumnInfo[0]);
  }
  
  public ColumnInfo getAt(int index)
    throws JsonException
  {
    return (ColumnInfo)get(index);
  }
  
  public ColumnInfo getByName2(String colName)
    throws JsonException
  {
    return getByName(colName);
  }
  
  public String getNameAt(int index)
    throws JsonException
  {
    return ((ColumnInfo)get(index)).getCatalogName();
  }
  
  public String getNameByKey(String key)
    throws JsonException
  {
    return getByName(key).getCatalogName();
  }
  
  public String getValueAt(int index)
    throws JsonException
  {
    return ((ColumnInfo)get(index)).getValue();
  }
  
  public String getValueByKey(String key)
    throws JsonException
  {
    return getByName(key).getValue();
  }
  
  public ColumnInfo[] buildIndex()
    throws Exception
  {
    return (ColumnInfo[])items.toArray(new ColumnInfo[items.size()]);
  }
  
  @Override
  public int compare(ColumnInfo col1, ColumnInfo col2)
  {
    if ((col1 != null) && (col2 != null))
    {
      int retVal = compareIgnoreCase(col1.getCatalogName(), col2.getCatalogName());
      if (retVal == 0) {
        return compareIgnoreCase(col1.getValue(), col2.getValue());
      }
      return retVal;
    }
    return 0;
  }
  
  @Override
  protected String getKey(ColumnInfo c)
  {
    return c.getValue();
  }
  
  @Override
  protected String getExtraValue(ColumnInfo c, String property)
  {
    if (JsonUtil.equalsIgnoreCase("CatalogName", property)) {
      return c.getCatalogName();
    }
    return "";
  }
}
