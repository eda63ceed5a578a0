package BelraNia;

import java.io.File;

/**
 * The jsonproviderCreateSchema operation (the CreateSchema procedure): writes the schema file
 * (TableName.rsd) of a table: its rsb:info with the table's JSONPath and columns (name, type, key,
 * xPath, as sys_tablecolumns finds them in the document at URI, or the connection's) and a GET
 * block that reads the rows with jsonproviderGet. FileName names the file; else it goes to
 * FileLocation, else to the connection's Location. Result is Success.
 */
public class JsonCreateSchemaOp implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Creates a schema file for the collection.'>"
        + "<input name=TableName desc='The name of the table.' required=true/>"
        + "<input name=URI desc='The URI of the JSON resource.'/>"
        + "<input name=JSONPath desc='The JSONPath of the rows.'/>"
        + "<input name=FileLocation desc='The folder of the schema file.'/>"
        + "<input name=FileName desc='The schema file name.'/>"
        + "<output name=Result desc='Success or Failure.'/>"
        + "</rsb:info>";
  }

  private static String xml(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    String table = context.getInput("TableName");
    if (JsonUtil.isNullOrEmpty(table)) {
      throw new JsonException("JSONCreateSchema", "The TableName input must be specified.");
    }
    StatementAttributes in = new StatementAttributes();
    in.setValue("TableName", table);
    if (!JsonUtil.isNullOrEmpty(context.getInput("URI"))) {
      in.setValue("uri", context.getInput("URI"));
    }
    String jsonPath = context.getInput("JSONPath");
    if (JsonUtil.isNullOrEmpty(jsonPath)) {
      jsonPath = PropertyParser.getProcedure(context, table, false).getAttribute("jsonpath");
    }
    if (!JsonUtil.isNullOrEmpty(jsonPath)) {
      in.setValue("jsonpath", jsonPath);
    }
    ConnectionProperties[] columns = context.runScript("sys_tablecolumns.rsd", in, null);

    StringBuilder sb = new StringBuilder();
    sb.append("<rsb:script xmlns:rsb=\"urn:rsb:script\">\n");
    sb.append("  <rsb:info title=\"").append(xml(table)).append("\" description=\"Schema of ").append(xml(table)).append("\"");
    if (!JsonUtil.isNullOrEmpty(jsonPath)) {
      sb.append(" other:jsonpath=\"").append(xml(jsonPath)).append("\"");
    }
    // the Relational model: the parent table's path, which gives the rows their parent key
    String parentPath = PropertyParser.getProcedure(context, table, false).getAttribute("parenttablepath");
    if (!JsonUtil.isNullOrEmpty(parentPath)) {
      sb.append(" other:parenttablepath=\"").append(xml(parentPath)).append("\"");
    }
    sb.append(">\n");
    for (ConnectionProperties c : columns) {
      if (c.get("ColumnName") == null) {
        continue;
      }
      sb.append("    <attr name=\"").append(xml(c.get("ColumnName"))).append("\" xs:type=\"")
          .append(xml(JsonUtil.valueOrDefault(c.get("SystemDataType"), "string"))).append("\"");
      if (JsonUtil.toBoolean(c.get("IsKey"), false)) {
        sb.append(" key=\"true\"");
      }
      if (c.get("ColumnSize") != null) {
        sb.append(" columnsize=\"").append(xml(c.get("ColumnSize"))).append("\"");
      }
      if (c.get("References") != null) {
        sb.append(" references=\"").append(xml(c.get("References"))).append("\"");
      }
      if (c.get("other:xPath") != null) {
        sb.append(" other:xPath=\"").append(xml(c.get("other:xPath"))).append("\"");
      }
      sb.append("/>\n");
    }
    sb.append("  </rsb:info>\n");
    sb.append("  <rsb:script method=\"GET\">\n");
    if (!JsonUtil.isNullOrEmpty(context.getInput("URI"))) {
      sb.append("    <rsb:set attr=\"uri\" value=\"").append(xml(context.getInput("URI"))).append("\"/>\n");
    }
    sb.append("    <rsb:call op=\"jsonproviderGet\">\n      <rsb:push/>\n    </rsb:call>\n");
    sb.append("  </rsb:script>\n</rsb:script>\n");

    String file = context.getInput("FileName");
    if (JsonUtil.isNullOrEmpty(file)) {
      String folder = JsonUtil.valueOrDefault(context.getInput("FileLocation"), context.getSettings().get("Location"));
      if (JsonUtil.isNullOrEmpty(folder)) {
        throw new JsonException("JSONCreateSchema", "A FileLocation, a FileName or the Location property must be specified.");
      }
      file = JsonUtil.combinePath(folder, table + ".rsd");
    }
    try {
      File parent = new File(file).getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      JsonUtil.writeFile(sb.toString(), file);
    } catch (java.io.IOException e) {
      throw new JsonException("JSONCreateSchema", "Unable to write the schema file " + file + ": " + e.getMessage(), e);
    }
    context.getItem().setValue("Result", "Success");
    context.pushItem();
  }
}
