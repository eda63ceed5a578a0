/*
 * Namespace-tracking reader fixed to mode 2, in which filtering never suppresses events.
 */
package BelraNia;

public class DefaultTypeWrapper extends XmlNamespaceStack {
    
    public DefaultTypeWrapper(Object owner, Object childCallback) {
        super(owner, childCallback);
        setMode(2);
    }    
    
}
