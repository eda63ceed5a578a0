/*
 * Declares a cursor over ConnectionProperties rows that can also be iterated, and that can be
 * moved, positioned, appended to, sized, limited, given an error and closed.
 */
package BelraNia;

public interface RowCursor
extends Iterable<ConnectionProperties> {
    boolean moveNext()
    throws JsonException;
    
    boolean isRowAt(int index)
    throws JsonException;
    
    ConnectionProperties getRow()
    throws JsonException;
    
    ConnectionProperties getLastRow()
    throws JsonException;
    
    void addRow(JsonContext context)
    throws JsonException;
    
    void resetCursor()
    throws JsonException;
    
    void setError(JsonException error)
    throws JsonException;
    
    ConnectionProperties getCurrentRow()
    throws JsonException;
    
    boolean isClosed();
    
    /**
     * getRowCount, getColumnCount, getFetchSize and isClosed are the only members declared without
     * JsonException.
     */
    int getRowCount();
    
    void setPosition(int position)
    throws JsonException;
    
    int getColumnCount();
    
    void setFetchSize(int size)
    throws JsonException;
    
    int getFetchSize();
    
    void setMaxRows(int maxRows)
    throws JsonException;

    /** Whether rows remain to be read. */
    boolean hasMore()
    throws JsonException;

    /** Closes the cursor: no more rows are read. */
    void close()
    throws JsonException;
}
