package BelraNia;

public class ReverseFunction extends Function {
    
    public ReverseFunction() {
        // Exactly one argument.
        super("REVERSE", 12, 1, 1);
    }
    
    @Override
    public Object evaluate(Object[] args) throws Exception {
        e(args);
        // A null argument gives null, not an empty string.
        if (args[0] == null)
            return null;
        return new StringBuffer(Converter.a(args[0], (String) null)).reverse().toString();
    }
    
}
