/*
 * Wraps a ResultSetWrapper as a RowSource that exposes only that delegate; errors, rows and
 * indexes all return null, so data is reached through getDelegate.
 */
package BelraNia;

import java.util.Hashtable;
import java.util.List;

class SourceWrapper implements RowSource {

  private ResultSetWrapper delegate;

  public SourceWrapper(ResultSetWrapper delegate) {
    super();
    this.delegate = delegate;
  }
  
  @Override
  public ResultSetWrapper getDelegate() {
    return delegate;
  }

  @Override
  public List<Exception> getErrors() {
    return null;
  }
  
  @Override
  public List<Object> getRows() {
    return null;
  }
  
  @Override
  public Hashtable<List<Object>, List<Object>> getIndexes() {
    return null;
  }
  
}
