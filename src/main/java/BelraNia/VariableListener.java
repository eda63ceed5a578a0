package BelraNia;

/**
 * Told when the value of a system variable is changed.
 */
interface VariableListener {
  void variableChanged(String name, String value);
}
