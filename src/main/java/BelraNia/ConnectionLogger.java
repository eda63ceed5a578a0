package BelraNia;

/**
 * Receives log events; logEvent takes a numeric id with the message, the others one severity each.
 */
public interface ConnectionLogger {
    //Reports the event that should be written.
    void logEvent(int id, String message);
    // Writes a specific log event.
    void logDebug(String message);
    void logInfo(String message);
    void logWarning(String message);
    void logError(String message);
    void logFatal(String message);
}
