/*
 * Declares a buffer with setters for name, path, streams, value, label and mode, queries for size
 * and emptiness, and values read by ordinal position.
 */
package BelraNia;

import java.io.InputStream;
import java.io.OutputStream;

public interface ResponseBuffer {
    void flush();
    void reset();
    void setName(String name);
    void setPath(String path);
    void setInput(InputStream input);
    void setOutput(OutputStream output);
    void clear();
    void setEnabled(boolean enabled);
    long getSize();
    boolean isSet(int ordinal);
    boolean isEmpty();
    String getValueAt(int ordinal);
    String getText();
    String getType();
    void setValue(String value);
    void setLabel(String label);
    void setMode(String value);
}
