/*
 * Exception that carries a position (line and column) and field context (name, value, operator and
 * hint) alongside its message. The fields start as empty strings, -1 and EQUALS, are set
 * afterwards through setters, and copyFrom moves all six from another instance.
 */
package BelraNia;

public class JsonException2 extends JsonException {

  public static final String OPERATOR_EQUALS = "EQUALS";

  private String fieldName = "";
  private String fieldValue = "";
  private String operator = OPERATOR_EQUALS;
  private String hint = "";
  /**
   * A line or column of -1 means no position has been set.
   */
  private int line = -1;
  private int column = -1;

  /**
   * The message-only form passes an empty string as the first argument to the parent.
   */
  public JsonException2(String message) {
    super("", message);
  }

  /**
   * The message goes to the parent as the first argument and the hint as the second; the hint
   * field here stays empty unless setHint is called.
   */
  public JsonException2(String message, String hint) {
    super(message, hint);
  }

  public JsonException2(Exception ex) {
    super("", ex.getMessage(), ex);
  }

  public void setLine(int line) {
    this.line = line;
  }

  public int getLine() {
    return this.line;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public int getColumn() {
    return this.column;
  }

  public void setFieldName(String name) {
    this.fieldName = name;
  }

  public String getFieldName() {
    return this.fieldName;
  }

  public void setFieldValue(String val) {
    this.fieldValue = val;
  }

  public String getFieldValue() {
    return this.fieldValue;
  }

  public void setOperator(String op) {
    this.operator = op;
  }

  public String getOperator() {
    return this.operator;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public String getHint() {
    return this.hint;
  }

  /**
   * Only the six context fields are copied; the message and cause of this exception stay as they
   * were built.
   */
  public void copyFrom(JsonException2 error) {
    this.line = error.getLine();
    this.column = error.getColumn();
    this.fieldName = error.getFieldName();
    this.fieldValue = error.getFieldValue();
    this.operator = error.getOperator();
    this.hint = error.getHint();
  }
}
