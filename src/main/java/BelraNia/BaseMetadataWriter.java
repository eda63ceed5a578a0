package BelraNia;

import java.io.IOException;

/**
 * A script result writer that builds a service metadata document: each item of the run is one
 * element (writeElement), the end of the run closes the document (writeFooter). The text is kept
 * in output and written to the run's output stream by flush. The document's schema name and
 * protocol version are set before the run (the default version is 4.0).
 */
abstract class BaseMetadataWriter implements ResultWriter {
  protected StringBuilder output = new StringBuilder();
  protected String schemaName;
  protected double version = 4.0;
  protected String dataServicesIndent = "  ";
  protected String schemaIndent = "    ";
  protected String typeIndent = "      ";
  protected String memberIndent = "        ";
  protected String propertyIndent = "          ";

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public void setVersion(double version) {
    this.version = version;
  }

  public abstract void writeElement(ServiceContext context, MetaAttributes item) throws ConnectionException;

  public abstract void writeFooter(ServiceContext context) throws ConnectionException;

  /** Told of a failure before it is thrown on. */
  protected abstract void reportError(ServiceContext context, ConnectionException error);

  public void report(ServiceContext context, MetaAttributes item) throws JsonException {
    writeElement(context, item);
  }

  public void onEnd(ServiceContext context) throws JsonException {
    writeFooter(context);
  }

  /** Writes the text built so far to the run's output (when it has one) and starts anew. */
  public void flush(ServiceContext context) throws ConnectionException {
    if (context.output != null && output.length() > 0) {
      try {
        context.output.write(output.toString().getBytes("UTF-8"));
        context.output.flush();
      } catch (IOException e) {
        throw new ConnectionException("metadata", ExceptionFormatter.format(e));
      }
    }
    output.setLength(0);
  }

  protected void handleError(ServiceContext context, ConnectionException error) throws ConnectionException {
    reportError(context, error);
    throw error;
  }

  /** The container member of an operation: FunctionImport before 4.0, ActionImport from 4.0. */
  protected String functionImportTag() {
    return version >= 4.0 ? "ActionImport" : "FunctionImport";
  }
}
