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
}
