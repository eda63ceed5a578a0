package BelraNia;

/**
 * GETDATE(): the current local date and time.
 */
public class GetDateFunction extends FunctionBase {
  public GetDateFunction() {
    super("GETDATE", 93, 0, 0);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArguments(args);
    return new DateTime();
  }

  /** GETDATE called as a formatter function: the current time as text. */
  public String evaluate(String[] values, String[] params) throws JsonException {
    try {
      return ((DateTime) evaluate((Object[]) params)).format("yyyy-MM-dd HH:mm:ss.fff");
    } catch (JsonException e) {
      throw e;
    } catch (Exception e) {
      throw new JsonException(getName(), e.getMessage(), e);
    }
  }
}
