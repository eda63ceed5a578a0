package BelraNia;

/**
 * Lists the columns of a table in BackwardsCompatibilityMode, where the repeat elements are
 * XPaths (/json/channel/item): it turns them into JSONPaths ($.channel.item) and runs the column
 * parser with them; the rest of the inputs go through as they are.
 */
public class JsonTablesSysTable implements RowHandler {

  @Override
  public String getInfo() {
    return new JsonStreamTableColumnsParser().getInfo();
  }

  /** The JSONPath of a repeat element XPath; JSONPaths are returned as they are. */
  static String toJsonPath(String xpath) {
    if (xpath == null || xpath.startsWith("$")) {
      return xpath;
    }
    String p = xpath.trim();
    if (p.startsWith("/json")) {
      p = p.substring(5);
    }
    StringBuilder sb = new StringBuilder("$");
    for (String step : JsonUtil.split(p, true, "/")) {
      if (step.length() > 0) {
        sb.append('.').append(step);
      }
    }
    return sb.toString();
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    StatementAttributes inputs = new StatementAttributes();
    ConfigEntry in = context.getInputs();
    for (String name : in.getNames()) {
      boolean repeat = name.equalsIgnoreCase("repeatelement") || name.equalsIgnoreCase("subrepeatelement");
      for (int i = 0; i < in.count(name); i++) {
        String v = in.getAt(name, i);
        inputs.addValue(name, repeat ? toJsonPath(v) : v);
      }
    }
    context.execute(new JsonStreamTableColumnsParser(), inputs, null);
  }
}
