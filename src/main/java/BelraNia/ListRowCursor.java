package BelraNia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A RowCursor over the rows an operation pushed: addRow hands the next row to a context as its
 * item and pushes it there; the cursor is closed once every row went out (or after close).
 */
public class ListRowCursor implements RowCursor {
  private final List<ConnectionProperties> rows;
  private int position = 0;
  private int fetchSize = 0;
  private int maxRows = -1;
  private boolean closed = false;
  private JsonException error = null;

  public ListRowCursor(List<? extends ConnectionProperties> rows) {
    this.rows = new ArrayList<ConnectionProperties>(rows);
  }

  private int limit() {
    return maxRows >= 0 ? Math.min(maxRows, rows.size()) : rows.size();
  }

  @Override
  public boolean moveNext() throws JsonException {
    if (error != null) {
      throw error;
    }
    if (closed || position >= limit()) {
      return false;
    }
    position++;
    return true;
  }

  /** Whether there is a row after the offset from the current position (offset -1 or 0 ask for the next row). */
  @Override
  public boolean isRowAt(int index) throws JsonException {
    if (error != null) {
      throw error;
    }
    return !closed && position + Math.max(index, 0) < limit();
  }

  /** The row moveNext moved to. */
  @Override
  public ConnectionProperties getRow() throws JsonException {
    return position > 0 && position <= rows.size() ? rows.get(position - 1) : null;
  }

  @Override
  public ConnectionProperties getLastRow() throws JsonException {
    return limit() == 0 ? null : rows.get(limit() - 1);
  }

  /** Pushes the next row to the context as its item and moves past it. */
  @Override
  public void addRow(JsonContext context) throws JsonException {
    if (!isRowAt(0)) {
      return;
    }
    ConnectionProperties row = rows.get(position++);
    ConfigEntry item = context.getItem();
    for (String name : row.getNames()) {
      for (int i = 0; i < row.count(name); i++) {
        item.addValue(name, row.getAt(name, i));
      }
    }
    context.pushItem();
  }

  @Override
  public void resetCursor() throws JsonException {
    position = 0;
    closed = false;
  }

  @Override
  public void setError(JsonException error) throws JsonException {
    this.error = error;
  }

  @Override
  public ConnectionProperties getCurrentRow() throws JsonException {
    return getRow();
  }

  @Override
  public boolean isClosed() {
    return closed || position >= limit();
  }

  @Override
  public int getRowCount() {
    return limit();
  }

  @Override
  public void setPosition(int position) throws JsonException {
    this.position = Math.max(0, Math.min(position, limit()));
  }

  @Override
  public int getColumnCount() {
    return rows.isEmpty() ? 0 : rows.get(0).getNames().size();
  }

  @Override
  public void setFetchSize(int size) throws JsonException {
    this.fetchSize = size;
  }

  @Override
  public int getFetchSize() {
    return fetchSize;
  }

  @Override
  public void setMaxRows(int maxRows) throws JsonException {
    this.maxRows = maxRows;
  }

  @Override
  public boolean hasMore() throws JsonException {
    return !isClosed();
  }

  @Override
  public void close() throws JsonException {
    closed = true;
  }

  @Override
  public Iterator<ConnectionProperties> iterator() {
    return rows.subList(Math.min(position, limit()), limit()).iterator();
  }
}
