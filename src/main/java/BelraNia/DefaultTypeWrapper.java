package BelraNia;

public class DefaultTypeWrapper extends wzd {
    
    public DefaultTypeWrapper(Object owner, Object childCallback) {
        // Always passes 2 as the third superclass argument.
        super(owner, childCallback, 2);
    }    
    
}
