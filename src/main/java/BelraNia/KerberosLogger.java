package BelraNia;

class KerberosLogger extends iod {
    
    private jcb logger = null;
    
    public KerberosLogger(Object owner, Object childCallback, jcb logger) {
        super(owner, childCallback);
        this.logger = logger;
    }
    
    @Override
    public void logWithCategory(int logLevel, String msg, String category) {
        // Every message is logged under category "Kerberos", whatever category was passed in.
        // Nothing is logged when no logger is set.
        if (logger != null)
            logger.a(logLevel, "[Kerberos] " + msg, "Kerberos");
    }
    
    @Override
    public void logDirection(int direction, String description) {
        if (logger != null)
            logger.a(3, "[Kerberos] Direction: " + direction + ", " + "Description: " + description, "Kerberos");
    }
    
}
