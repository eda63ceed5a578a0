package BelraNia;

import java.util.Hashtable;
import java.util.List;

/**
 * Wraps a Source and exposes it only through getDelegate; errors, rows and indexes are reported as
 * null.
 */
class SourceWrapper implements RowSource {

  private Source delegate;

  public SourceWrapper(Source delegate) {
    super();
    this.delegate = delegate;
  }
  
  @Override
  public Source getDelegate() {
    return delegate;
  }

  @Override
  public Errors getErrors() {
    return null;
  }
  
  @Override
  public List<Object> getRows() {
    return null;
  }
  
  @Override
  public Hashtable<IndexKey, List<Object>> getIndexes() {
    return null;
  }
  
}
