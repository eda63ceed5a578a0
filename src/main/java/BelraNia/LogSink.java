/*
 * Extends TraceListener with calls for events, notes, steps, details and errors, verbosity and
 * level skipping, and writeBlock for raw page bytes with a loaded flag.
 */
package BelraNia;

public interface LogSink extends TraceListener {
	public void logEvent(String event, int depth, String direction);

	public void logNote(String origin, String detail);

	public void logStep(int severity, String text, int channel);

	public void logDetail(int depth, String direction);

	public void setVerbosity(int level);

	public void writeBlock(int tag, long addr, int size, byte[] page, boolean pageLoaded);

	public void skipLevel(int level);

	public void logError(int level, String msg);
}
