/*
 * Implements REVERSE: a null argument gives null; otherwise the argument's string form is
 * reversed, so "abc" becomes "cba".
 */
package BelraNia;

public class ReverseFunction extends FunctionBase {
    
    public ReverseFunction() {
        super("REVERSE", 12, 1, 1);
    }
    
    @Override
    public Object evaluate(Object[] args) throws Exception {
        checkArguments(args);
        if (args[0] == null)
            return null;
        return new StringBuffer(Converter.toStringValue(args[0], (String) null)).reverse().toString();
    }
    
}
