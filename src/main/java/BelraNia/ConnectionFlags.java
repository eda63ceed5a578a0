/*
 * Three public switches for metadata, rows and status, all on by default.
 */
package BelraNia;

class ConnectionFlags {
    public boolean sendMetadata = true;
    public boolean sendRows = true;
    public boolean sendStatus = true;

    ConnectionFlags() {
    }
}
