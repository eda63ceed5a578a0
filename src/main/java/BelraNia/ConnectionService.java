package BelraNia;

/**
 * The driver a result cursor is handed to (ResultSetWrapper.setConnection); CancelableDriver is one.
 * It plays the driver-chain role of ConnectionContext; no member of it is called through this name
 * yet.
 */
public interface ConnectionService {
}
