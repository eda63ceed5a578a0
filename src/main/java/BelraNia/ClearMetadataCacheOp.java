package BelraNia;

/**
 * The coreClearMetadataCache operation (SYS_CLEARMETADATACACHE): clears the connection's metadata
 * cache of the CacheType (All, Tables, Views, TableColumns, Procedures, ProcedureParameters; All
 * when not given). A Name limits TableColumns to the columns of that table.
 */
public class ClearMetadataCacheOp implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Clears the metadata cache.'>"
        + "<input name=CacheType desc='The cache type.' values='All,Tables,Views,TableColumns,Procedures,ProcedureParameters'/>"
        + "<input name=Name desc='The table or procedure name.'/>"
        + "</rsb:info>";
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    JsonConnection connection = (JsonConnection) context.getObject("connection");
    String cacheType = JsonUtil.valueOrDefault(context.getInput("CacheType"), "All");
    String name = context.getInput("Name");
    try {
      if (cacheType.equalsIgnoreCase("TableColumns") && !JsonUtil.isNullOrEmpty(name)) {
        connection.removeColumnsCache(connection.getKey(), connection.getType(), name);
      } else {
        connection.clearMetadataCache(cacheType);
      }
    } catch (JsonException e) {
      throw e;
    } catch (Exception e) {
      throw new JsonException("ClearMetadataCache", JsonUtil.getMessage(e), e);
    }
  }
}
