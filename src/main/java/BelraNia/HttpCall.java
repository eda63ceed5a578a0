package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One call of a query's table script, run on its own thread: the script of the query's table runs
 * with the inputs given (a page token among them, rows@next), every row it pushes is reported to
 * the listener as an item, and the listener hears the state change to RUNNING (1) and to DONE (3).
 * The rows are read once the call ends.
 */
public class HttpCall implements Runnable {
  public static final int STATE_RUNNING = 1;
  public static final int STATE_DONE = 3;

  private final BaseConnector driver;
  private final RowQuery query;
  private final QueryParams params;
  private final int mode;
  private final Hashtable inputs;
  private final ServiceContext context;
  private final ResultWriter writer;
  private final StateListener listener;
  private Thread thread;
  private List<ConfigEntry> rows;
  private Exception failure;

  public HttpCall(BaseConnector driver, RowQuery query, QueryParams params, int mode, Hashtable inputs,
      ServiceContext context, Object listener) {
    this.driver = driver;
    this.query = query;
    this.params = params;
    this.mode = mode;
    this.inputs = inputs;
    this.context = context;
    this.writer = listener instanceof ResultWriter ? (ResultWriter) listener : null;
    this.listener = listener instanceof StateListener ? (StateListener) listener : null;
  }

  public synchronized void start() {
    if (thread == null) {
      thread = new Thread(this, "page call");
      thread.setDaemon(true);
      thread.start();
    }
  }

  @Override
  public void run() {
    if (listener != null) {
      listener.onStateChange(STATE_RUNNING);
    }
    try {
      String script = query.getSqlText().getTarget().getName() + ".rsd";
      List<ConfigEntry> result = driver.callScript(query, params, mode, script, inputs, 0, CallType.CALL_TABLE_DATA);
      if (writer != null) {
        for (ConfigEntry row : result) {
          MetaAttributes item = new MetaAttributes();
          for (String name : row.getNames()) {
            item.setValue(name, row.get(name));
          }
          writer.report(context, item);
        }
      }
      rows = result;
    } catch (Exception e) {
      failure = e;
    } finally {
      if (listener != null) {
        listener.onStateChange(STATE_DONE);
      }
    }
  }

  /** The rows the script pushed, once the call has ended; a failed call raises its error. */
  public List<ConfigEntry> getRows() throws Exception {
    Thread t;
    synchronized (this) {
      t = thread;
    }
    if (t != null) {
      t.join();
    }
    if (failure != null) {
      throw new QueryException(ExceptionFormatter.format(failure), failure);
    }
    return rows == null ? new ArrayList<ConfigEntry>() : rows;
  }

  /** Stops waiting for the call: the script's context is aborted and the thread interrupted. */
  public synchronized void cancel() {
    context.aborted = true;
    if (thread != null) {
      thread.interrupt();
    }
  }
}
