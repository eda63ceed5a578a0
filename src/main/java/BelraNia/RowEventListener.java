package BelraNia;

/**
 * Callbacks of a row transfer: each batch, the column list, control events, each row and the end.
 */
interface RowEventListener {
    void onBatch(byte[] columnLabels, String id, long elapsed, int rows);

    void onColumns(String[] colNames, boolean[] colFlags);

    void onEvent(String id, int controlKey, int eventKey, String id1, boolean[] flags);

    void onRow(int rowNumber, boolean[] usedColumns);

    void onComplete(int rowCount);
}
