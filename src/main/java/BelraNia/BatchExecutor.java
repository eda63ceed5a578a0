package BelraNia;

/**
 * Executes a batch of sql statements
 */

public class BatchExecutor implements Batchable {

  /**
   * The connection with the database
   */
  private JsonConnection connection;

  /**
   * The statement(s) executor
   */
  private Batchable delegate;

  /**
   * Constructs an empty batch executor
   */
  public BatchExecutor(JsonConnection conn) {
    connection = conn;
    try {
      // Any failure leaves the delegate null and is kept, so executeBatch reports it.
      delegate = findBatchDelegate(conn);
    }
    catch (Exception exc) {
      delegateError = exc;
    }
  }

  /**
   * The error raised while looking up the statement(s) executor, if any
   */
  private Exception delegateError;

  /**
   * Adds a statement to the batch
   */
  @Override
  public void addBatch(AbstractStatement rspc) throws Exception {
    if (delegate != null) {
      rspc.setConnection(connection);
      delegate.addBatch(rspc);
    }
  }

  /**
   * Adds a statement with the given set of parameters to the batch
   */
  @Override
  public void addBatch(AbstractStatement rspc,
                       QueryParams prams) throws Exception {
    if (delegate != null) {
      rspc.setConnection(connection);
      delegate.addBatch(rspc, prams);
    }
  }

  /**
   * Removes all elements from the current batch
   */
  @Override
  public void clearBatch() throws Exception {
    if (delegate != null) {
      delegate.clearBatch();
    }
  }

  /**
   * Executes the current batch of statements
   */
  @Override
  public int[] executeBatch() throws Exception {
    int[] result;
    
    boolean autoCommitChanged = false;
    
    /*
     * Disable auto commit while the batch is running if the configuration
     * 'DisableAutoCommitInBatch' is true (the default)
     */
    try {
      // Auto commit is switched off only when the driver currently has it on, so it is restored
      // only when this method turned it off.
      if (connection.getBooleanProperty("DisableAutoCommitInBatch", true)) {
        if (this.supportsAutoCommitControl()) {
          autoCommitChanged = this.setAutoCommit(false);
        }
      }
    } catch (Exception e) {
      // log but do not break the batch
      connection.log(e.getMessage(), 2);
    }
    
    try {    
      if (delegate != null) {
        result = delegate.executeBatch();
      }
      else {
        if (delegateError != null) {
          throw delegateError;
        }
        result = new int[0];
      }
    
    }
    catch (Exception exc) {
      // Rollback the data
      connection.rollbackTransaction();
      
      throw new JsonException(
          "Batch", ExceptionFormatter.format(exc));
    } finally {
      batchRuns++;
      /*
       * Enable auto commit again after finishing the batch
       */
      if (autoCommitChanged) {
        connection.commitTransaction();
        setAutoCommit(true);
      } 
      
    }

    return result;
  }

  /**
   * Returns the number of affected rows by calling the last executed batch
   */
  @Override
  public int getUpdateCount(int batch_pos) {
    if (delegate != null) {
      return delegate.getUpdateCount(batch_pos);
    }

    return 0;
  }

  /**
   * Returns the error associated with the statement execution at the given row
   * in a batch
   */
  @Override
  public Exception getBatchError(int index) {
    if (delegate != null) {
      return delegate.getBatchError(index);
    }

    return null;
  }

  /**
   * Returns the number of elements currently in the batch
   */
  @Override
  public int getBatchSize() {
    if (delegate != null) {
      return delegate.getBatchSize();
    }

    return 0;
  }

  // Counts the batches executed
  int batchRuns = 0;

  /**
   * Returns the batch executor to which the given connection is delegating
   */
  private static Batchable findBatchDelegate(JsonConnection conn) throws Exception {
    Batchable result = null;

    ConnectionContext cx = conn.getDriver();
    // Walks the driver chain and uses the first context that supports batching.
    while (cx != null) {
      if (cx instanceof Batchable) {
        result = (Batchable) cx;
        break;
      }
      cx = cx.getInner();
    }

    return result;
  }

  /*
   * Checks if the underlying driver has auto commit enabled.
   */
  private boolean supportsAutoCommitControl() throws Exception {
    if (delegate instanceof ConnectionContext) {
      return ((ConnectionContext) delegate).isAutoCommit();
    }
    return false;
  }

  /*
   * Sets auto commit status of the underlying driver.
   */
  private boolean setAutoCommit(boolean status) throws Exception {
    if (delegate instanceof ConnectionContext) {
      ((ConnectionContext) delegate).setAutoCommit(status);
      return true;
    }
    return false;
  }

}
