package BelraNia;

/**
 * SHOW [GLOBAL|SESSION] VARIABLES LIKE 'name': the value of one server variable of a scope.
 */
class VariableSelect extends MySqlCommand {
  private final String scope;

  public VariableSelect(FromClause source, String scope, String name) {
    super(source);
    this.scope = scope;
    this.name = name;
  }

  public String getScope() {
    return scope;
  }
}
