package BelraNia;

/**
 * The parameters of stored procedures: ProcedureParameterMetadata items keyed by parameter name
 * without regard to case, filtered by CatalogName, SchemaName or ProcedureName, sorted by catalog,
 * schema, procedure and ordinal.
 */
public class ProcedureColumnList extends ColumnCollection<ProcedureParameterMetadata> {

  public ProcedureColumnList() {
    super(new ProcedureParameterMetadata[0]);
  }

  public ProcedureColumnList(ProcedureParameterMetadata[] parameters) {
    super(parameters == null ? new ProcedureParameterMetadata[0] : parameters);
  }

  public ProcedureParameterMetadata[] toArray() {
    return items.toArray(new ProcedureParameterMetadata[items.size()]);
  }

  @Override
  public int compare(ProcedureParameterMetadata p1, ProcedureParameterMetadata p2) {
    int retVal = compareIgnoreCase(p1.getCatalog(), p2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(p1.getSchema(), p2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(p1.getProcedureName(), p2.getProcedureName());
    }
    if (retVal == 0) {
      retVal = Integer.compare(p1.getOrdinal(), p2.getOrdinal());
    }
    return retVal;
  }

  @Override
  protected String getKey(ProcedureParameterMetadata parameter) {
    return parameter.getName();
  }

  @Override
  protected String getExtraValue(ProcedureParameterMetadata parameter, String attributeName) {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return parameter.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return parameter.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase("ProcedureName", attributeName)) {
      return parameter.getProcedureName();
    }
    return null;
  }
}
