/*
 * Receives log output as leveled messages, messages with attached bytes, or bare codes.
 */
package BelraNia;

public interface LogSink2
{
    public void logMessage(int level, String data);

    public void logMessageWithData(int level, String data, byte [] applData);

    public void logCode(int code);
}
