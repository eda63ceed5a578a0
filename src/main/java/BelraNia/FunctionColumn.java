package BelraNia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Concrete class that represents function execution.
 * <p>
 */
public class FunctionColumn extends ExpressionColumn {

	private Invoker function;
  private List<Operand> arguments;
  private ValueResult result;
  private TableInfo column;

  /**
   * Create a new FunctionColumn to represent a function invocation.
   *
   * @param self the function node
   * @param name the function name
   * @param feed the schema
   * @param handler the event handler
   */
  FunctionColumn(FunctionRef self, String name, Schema feed, EventHandler handler) {
    super(name, feed);
    // CAST gets its own invoker and every other name the generic one.
    this.function = name.equalsIgnoreCase("CAST")? (new CastInvoker(handler)) : new Invoker(handler);
    setNode(self);
  }

  /**
   * Gets the column info that we provide.
   * 
   * @return
   * @throws Exception 
   */
	private TableInfo buildColumn() throws Exception {
		// Needs resolved arguments, which is why resolve calls this only after resolving each
		// operand.
		int type = function.count(getArguments());
		return new TableInfo(getColumnName(), getTableName(), type, TypeSizes.getDefaultPrecision(type));
	}

  @Override
  protected TableInfo createColumnInfo() {
    // use the built column if there is one
    return column != null ? column : new TableInfo(getColumnName(), getTableName());
  }

  @Override
  public void replaceArgument(Operand replace, Operand with) {
		List<Operand> args = getArguments();
		// A null replace appends with. Otherwise only the first identical operand is swapped.
		if (replace == null) {
			args.add(with);
		} else {
			for (int i = 0; i < args.size(); ++i) {
				if (args.get(i) == replace) {
					args.set(i, with);
					break;
				}
			}
		}
  }

	@Override
	public List<Operand> getArguments() {
		if(arguments == null) {
			arguments = new ArrayList<Operand>();
		}
	  return arguments;
	}

  @Override
  public boolean isConstant() {
    for (Operand op : this.getArguments()) {
      if (!op.isConstant()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void resolve(ResolveContext e) throws Exception {
    for (Operand op : this.getArguments()) {
      op.resolve(e);
    }
    column = buildColumn();
  }

	@Override
	protected ValueResult computeValue(Row row) throws Exception {
		List<Object> rowData = new ArrayList<Object>();
		for (Operand op : getArguments()) {
			Object value = op.evaluate(row).getValue();
			// Date arguments are wrapped in DateTime before the function is invoked.
			if (value != null && value instanceof Date) {
				value = new DateTime((Date) value);
			}
			rowData.add(value);
		}
		// -99 is used as the type when resolve has not yet built the column.
		return result = new FunctionResult(function.invoke(rowData.toArray()), column == null ? -99 : column.getType());
	}

  @Override
  public ValueResult tryEvaluate(Row e) throws Exception {
		List<Object> rowData = new ArrayList<Object>();
		for (Operand op : getArguments()) {
			ValueResult r = op.tryEvaluate(e);
			if (r != null) {
				Object value = r.getValue();
				if (value != null && value instanceof Date) {
					value = new DateTime((Date) value);
				}
				rowData.add(value);
			} else {
				// An argument that cannot be evaluated yet means the result is not available
				// yet either.
				return null;
			}
		}
		return result = new FunctionResult(function.invoke(rowData.toArray()), column == null ? -99 : column.getType());
  }

}
