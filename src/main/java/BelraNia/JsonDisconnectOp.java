package BelraNia;

import java.util.ArrayList;

/**
 * The jsonproviderDisconnect operation (sys_disconnect): closes and drops the row iterators (with
 * their error sinks) that the queries of the connection left open for later pages; their ids end
 * in the connection's id (PropertyParser.getIteratorId).
 */
public class JsonDisconnectOp extends JsonProviderCore implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Releases what the connection holds of the JSON source.'>"
        + "<input name=* desc='The input item of sys_disconnect.'/>"
        + "</rsb:info>";
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    String suffix = "-" + Integer.toHexString(System.identityHashCode(context.getObject("connection")));
    for (String id : new ArrayList<String>(iterators.keySet())) {
      if (id.endsWith(suffix)) {
        iterators.remove(id).close();
        errorSinks.remove(id);
      }
    }
  }
}
