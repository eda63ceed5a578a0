/*
 * Declares the tracing callbacks a listener receives: records and entries with source, category,
 * name and value; status, warning, trace and plain messages; name-value notes and pairs; events;
 * raw byte writes; and level and mode setters. None of the members has a default body, so an
 * implementer must supply all of them.
 */
package BelraNia;

public abstract interface TraceListener {
	public abstract void logRecord(String source, String category, String name, String value,
			String detail);

	public abstract void logStatus(int level, String message);

	public abstract void logWarning(int level, String message);

	public abstract void setLevel(int level);

	public abstract void logTrace(int level, String message);

	public abstract void logNote(String name, String value);

	public abstract void logFullEntry(String source, String category, long size, String name,
			String value, String type, String detail, String extra);

	public abstract void logDetailedEntry(int level, String source, String name, int index,
			String value, String type, String detail);

	public abstract void logPair(String name, String value);

	public abstract void writeData(byte[] data, String source, String name, String type,
			boolean[] flags);

	public abstract void logMessage(String message);

	public abstract void setMode(int mode);

	public abstract void logEvent(String event, int depth, String direction);

	public abstract void writeBytes(int tag, long address, int length, byte[] data);
}
