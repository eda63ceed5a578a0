package BelraNia;

/**
 * A script operation: the info text that describes its inputs and outputs, and the work it does on
 * the context it is called with.
 */
public interface RowHandler {

  /** The info text of the operation (its description, inputs and outputs). */
  String getInfo();

  /** Runs the operation: reads the context's inputs and pushes its output items. */
  void execute(JsonContext context) throws JsonException;
}
