package BelraNia;

/**
 * A list of metadata records (tables, procedures) keyed by name without regard to case, filtered
 * by CatalogName, SchemaName or the list's name attribute (the restriction code 1001 drops hidden
 * items), sorted by catalog, schema and name.
 */
public abstract class MetadataItemList<T extends MetadataItem> extends ColumnCollection<T> {
  private final String nameAttribute;

  protected MetadataItemList(T[] items, String nameAttribute) {
    super(items);
    this.nameAttribute = nameAttribute;
  }

  public String getCatalog(int index) throws JsonException {
    return get(index).getCatalog();
  }

  public String getSchema(int index) throws JsonException {
    return get(index).getSchema();
  }

  public String getName(int index) throws JsonException {
    return get(index).getName();
  }

  @Override
  public int compare(T t1, T t2) {
    int retVal = compareIgnoreCase(t1.getCatalog(), t2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(t1.getSchema(), t2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(t1.getName(), t2.getName());
    }
    return retVal;
  }

  @Override
  protected String getKey(T item) {
    return item.getName();
  }

  @Override
  protected String getExtraValue(T item, String attributeName) {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return item.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return item.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase(this.nameAttribute, attributeName)) {
      return item.getName();
    }
    return item.getAttribute(attributeName);
  }

  @Override
  protected boolean matches(T item, int filterType, String expression, String columnName) {
    if (filterType == MetadataFilters.NOT_HIDDEN) {
      return !item.isHidden();
    }
    return super.matches(item, filterType, expression, columnName);
  }
}
