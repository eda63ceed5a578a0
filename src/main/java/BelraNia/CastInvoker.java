package BelraNia;

import java.util.List;

/**
 * The invoker of CAST(value AS type): the arguments are the value and the type name; the value is
 * converted to the type and the column takes that type.
 */
class CastInvoker extends Invoker {
  public CastInvoker(EventHandler target) {
    super(target);
  }

  @Override
  public Object invoke(Object[] arguments) throws Exception {
    return SqlValues.convert(arguments[0], SqlValues.typeOfName((String) arguments[1]));
  }

  /** The type named by the second argument, a constant. */
  @Override
  public int count(List<?> args) throws Exception {
    return SqlValues.typeOfName((String) ((Operand) args.get(1)).evaluate(null).getValue());
  }
}
