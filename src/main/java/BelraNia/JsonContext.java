package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The context a script operation runs in: its input item, the connection settings, named objects
 * (connection, query, parameters ...), and the output: the current item, which pushItem hands to
 * the item sink when one is set and otherwise adds to the output list.
 */
public class JsonContext {

  protected ConfigEntry inputs = new ConfigEntry();
  protected ConnectionProperties settings = new PropertyRow();
  protected final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  protected ConfigEntry item = null;
  protected final List<ConfigEntry> items = new ArrayList<ConfigEntry>();
  protected ItemHandler sink = null;

  public JsonContext() {
  }

  public JsonContext(ConfigEntry inputs, ConnectionProperties settings) {
    if (inputs != null) {
      this.inputs = inputs;
    }
    if (settings != null) {
      this.settings = settings;
    }
  }

  /** The input item of the operation. */
  public ConfigEntry getInputs() {
    return this.inputs;
  }

  /** The first value of the input, or null. */
  public String getInput(String name) {
    return this.inputs.get(name);
  }

  /** The value of the input at the zero-based index, or null. */
  public String getInputAt(String name, int index) {
    return this.inputs.getAt(name, index);
  }

  /** The number of values the input holds. */
  public int getInputCount(String name) {
    return this.inputs.count(name);
  }

  /** The connection settings. */
  public ConnectionProperties getSettings() {
    return this.settings;
  }

  public Object getObject(String name) {
    return this.objects.get(name);
  }

  /** Stores a named object; null removes it. */
  public void put(String name, Object value) {
    if (value == null) {
      this.objects.remove(name);
    } else {
      this.objects.put(name, value);
    }
  }

  /** The current output item; a new one is started after each push. */
  public ConfigEntry getItem() {
    if (this.item == null) {
      this.item = new ConfigEntry();
    }
    return this.item;
  }

  /** Sets a value of the current output item. */
  public void setOutput(String name, String value) throws JsonException {
    getItem().setValue(name, value);
  }

  /** Sends the current item to the sink (or the output list) and starts a new one. */
  public void pushItem() throws JsonException {
    ConfigEntry done = getItem();
    if (this.sink != null) {
      this.sink.onItem(this);
    } else {
      this.items.add(done);
    }
    this.item = null;
  }

  /** Where pushed items go; null collects them in the output list. */
  public void setItemSink(ItemHandler sink) {
    this.sink = sink;
  }

  /** The items pushed while no sink was set. */
  public List<ConfigEntry> getItems() {
    return this.items;
  }

  /** New empty settings for an operation. */
  public StatementAttributes newAttributes() {
    return new StatementAttributes();
  }

  /** The attributes the operation was called with: its input item. */
  public ConnectionProperties getStatementAttributes() {
    return this.inputs;
  }

  /** The first value of the input, or null. */
  public String getArgument(String name) {
    return getInput(name);
  }

  /** Pushes the current item. */
  public void flush() throws JsonException {
    pushItem();
  }

  /** Completes the current item: the same as flush. */
  public void finish() throws JsonException {
    pushItem();
  }

  /**
   * Runs another operation with the inputs given, the settings and objects of this context. Each
   * item it pushes becomes this context's current item and goes to the visitor (which pushes it),
   * or is pushed when there is no visitor.
   */
  public void execute(RowHandler op, ConnectionProperties inputs, final StatementVisitor visitor) throws JsonException {
    ConfigEntry in = new ConfigEntry();
    if (inputs != null) {
      for (String name : inputs.getNames()) {
        for (int i = 0; i < inputs.count(name); i++) {
          in.addValue(name, inputs.getAt(name, i));
        }
      }
    }
    JsonContext child = new JsonContext(in, this.settings);
    child.objects.putAll(this.objects);
    final JsonContext parent = this;
    child.setItemSink(new ItemHandler() {
      public void onItem(JsonContext c) throws JsonException {
        ConfigEntry item = parent.getItem();
        ConfigEntry done = c.getItem();
        for (String name : done.getNames()) {
          for (int i = 0; i < done.count(name); i++) {
            item.addValue(name, done.getAt(name, i));
          }
        }
        c.item = null;
        if (visitor != null) {
          visitor.apply(item);
        } else {
          parent.pushItem();
        }
      }
    });
    op.execute(child);
  }

  /** The same as execute. */
  public void invoke(RowHandler op, ConnectionProperties inputs, StatementVisitor visitor) throws JsonException {
    execute(op, inputs, visitor);
  }

  /** The same as execute: the rows go out as the operation gives them. */
  public void submit(RowHandler op, ConnectionProperties inputs, StatementVisitor visitor) throws JsonException {
    execute(op, inputs, visitor);
  }

  /** Runs the operation and gives a cursor over the items it pushed. */
  public RowCursor openCursor(RowHandler op, ConnectionProperties inputs) throws JsonException {
    JsonContext collector = new JsonContext(this.inputs, this.settings);
    collector.objects.putAll(this.objects);
    collector.execute(op, inputs, null);
    return new ListRowCursor(collector.getItems());
  }

  /**
   * Runs a script through the script driver of the context (the "driver" object) and gives the
   * items it pushed (its info items when the inputs hold "@info"); item, when given, is added to
   * the inputs.
   */
  public ConnectionProperties[] runScript(String script, ConnectionProperties inputs, ConnectionProperties item) throws JsonException {
    Object driver = getObject("driver");
    if (!(driver instanceof ScriptCaller)) {
      throw new JsonException("rsb:call", "No script driver to run the script " + script + ".");
    }
    StatementAttributes in = new StatementAttributes();
    ConnectionProperties[] sources = new ConnectionProperties[] { inputs, item };
    for (ConnectionProperties src : sources) {
      if (src == null) {
        continue;
      }
      for (String name : src.getNames()) {
        for (int i = 0; i < src.count(name); i++) {
          in.addValue(name, src.getAt(name, i));
        }
      }
    }
    return ((ScriptCaller) driver).runScript(script, in);
  }
}
