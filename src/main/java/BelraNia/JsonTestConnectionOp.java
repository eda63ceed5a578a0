package BelraNia;

/**
 * The jsonproviderTestConnection operation (sys_connect): reaches the source of the connection as
 * jsonproviderGet resolves it (its URI; of a folder, wildcard or URI list the first file) without
 * parsing it, and fails with the source's error.
 */
public class JsonTestConnectionOp extends JsonProviderCore implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Tests the connection to the JSON source.'>"
        + "<input name=uri desc='The URI of the JSON resource.'/>"
        + "</rsb:info>";
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    initialize(context);
    DataSourceResolver.parseUriList(settings, separator, wildcard);
    // without parsedata, JsonGetOps only requests the first URI (its connection test)
    settings.set("parsedata", "FALSE");
    context.execute(new JsonGetOps(), settings, null);
  }
}
