package BelraNia;

/**
 * A cursor over a parsed JSON document for comparing two documents node by node. Paths are built
 * of "[n]" steps (the n-th child, 1-based) from the root "/": an object's children are its members
 * (named by their keys), an array's children its items (named ""). The text of a node is its
 * value for strings, numbers and booleans, and "" for objects, arrays and null.
 */
public class JsonElement {

  private final JsonDomReader reader = new JsonDomReader();

  private String input = null;

  private boolean parsed = false;

  private String xpath = "/";

  private String name = "";

  public void setInput(String text) {
    input = text;
    parsed = false;
  }

  public void setXPath(String path) throws JsonException {
    if (!parsed) {
      reader.setInputText(input == null ? "" : input);
      reader.parse();
      parsed = true;
    }
    reader.setXPath("/json");
    String stepName = "json";
    for (String step : path.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      int n;
      try {
        n = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.lastIndexOf(']')).trim());
      } catch (RuntimeException e) {
        throw new ConnectorException("Invalid JSON path step '" + step + "' in " + path + ".");
      }
      if (n < 1 || n > reader.getChildCount()) {
        throw new ConnectorException("The path " + path + " does not name a JSON element.");
      }
      stepName = reader.getChildName(n - 1);
      reader.setXPath(stepName);
    }
    xpath = path;
    name = stepName.startsWith("[") ? "" : reader.getNodeName();
  }

  public String getXPath() {
    return xpath;
  }

  public String getElementName() {
    return name;
  }

  public int getChildCount() {
    return reader.getChildCount();
  }

  public String getText() {
    return reader.getNodeType() >= 2 ? reader.getNodeText() : "";
  }
}
