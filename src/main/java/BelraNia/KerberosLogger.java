/*
 * Forwards Kerberos log callbacks to a ConnectionLog under the "Kerberos" category with a
 * "[Kerberos] " prefix, and drops them when no log was given.
 */
package BelraNia;

class KerberosLogger extends LogCallback {
    
    private ConnectionLog logger = null;
    
    public KerberosLogger(Object owner, Object childCallback, ConnectionLog logger) {
        super(owner, childCallback);
        this.logger = logger;
    }
    
    @Override
    public void logWithCategory(int logLevel, String msg, String category) {
        // The category argument is ignored; the log level passes through unchanged.
        if (logger != null)
            logger.log(logLevel, "Kerberos", "[Kerberos] " + msg);
    }
    
    @Override
    public void logDirection(int direction, String description) {
        // Direction messages always go out at level 3.
        if (logger != null)
            logger.log(3, "Kerberos", "[Kerberos] Direction: " + direction + ", " + "Description: " + description);
    }
    
}
