/*
 * Implements the row-event listener so that only batch events have an effect: each batch passes
 * its elapsed time and row count to the progress listener given at construction, when that
 * listener is not null, and every other event is ignored.
 */
package BelraNia;

class CallbackAdapter implements RowEventListener {

    ProgressListener2 listener;

    public CallbackAdapter(ProgressListener2 sink) {
        this.listener = sink;
    }

    public void onBatch(byte[] columnLabels, String id, long elapsed, int rows) {
        if (listener != null) {
            listener.onProgress(elapsed, rows);
        }
    }

    public void onColumns(String[] colNames, boolean[] colFlags) {
    }

    public void onEvent(String id, int controlKey, int eventKey, String id1, boolean[] flags) {
    }

    public void onRow(int rowNumber, boolean[] usedColumns) {
    }

    public void onComplete(int rowCount) {
    }
}
