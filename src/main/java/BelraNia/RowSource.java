package BelraNia;

import java.util.Hashtable;
import java.util.List;

/**
 * The rows a plan node reads: a live cursor (the delegate), or rows held in memory with the errors
 * met reading them and hash indexes over key values (null where the source holds none).
 */
public interface RowSource {
  ResultSetWrapper getDelegate();

  List<Exception> getErrors();

  List<Object> getRows();

  Hashtable<List<Object>, List<Object>> getIndexes();
}
