package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads the JSON body of an HTTP response, fed as it arrives, into the items of a provider action:
 * at finish the row writer makes one row per element at the repeat element path (the whole
 * document when repeating is off), with the sub-repeat element and aggregates; includeRoot puts
 * the repeat element's name before the names. Each row is converted (when a converter is set),
 * gets the headers given at start as header:name, and is pushed as an item of the context.
 */
public class JsonResponseHandler extends JsonRowWriter implements RowBatchHandler {
  private final JsonContext context;
  private boolean repeatEnabled = true;
  private boolean includeRoot = false;
  private JsonConverter converter;
  private Hashtable headers = new Hashtable();

  public JsonResponseHandler(JsonContext context) throws ConnectionException {
    super(context);
    this.context = context;
    setRowHandler(this);
  }

  public void setRepeatEnabled(boolean repeatEnabled) {
    this.repeatEnabled = repeatEnabled;
  }

  public void setIncludeRoot(boolean includeRoot) {
    this.includeRoot = includeRoot;
  }

  public void setConverter(JsonConverter converter) {
    this.converter = converter;
  }

  public void setSubRepeatElement(String path) {
    ArrayList paths = new ArrayList();
    paths.add(path);
    setSubRepeatElements(paths);
  }

  /** The aggregates: a path to the name its JSON text is pushed under. */
  public void setAggregates(Hashtable aggregates) {
    setAggregateMap(aggregates);
  }

  public void start(Hashtable headers, String repeatElement, boolean getAllTags) {
    this.headers = headers == null ? new Hashtable() : headers;
    String path = repeatEnabled && !JsonUtil.isNullOrEmpty(repeatElement) ? repeatElement : "/json";
    ArrayList repeats = new ArrayList();
    repeats.add(path);
    configureSchema(new Hashtable(), repeats, getAllTags);
    if (includeRoot) {
      String root = path.substring(path.lastIndexOf('/') + 1);
      setPushPrefix(root + "_");
    }
  }

  public void feed(String text) throws ConnectionException {
    parseSource(text);
  }

  public void prepare(JsonContext context) throws JsonException {
  }

  public void pushRows(ArrayList<ConfigEntry> rows) throws JsonException {
    for (ConfigEntry row : rows) {
      if (converter != null) {
        converter.convert(row);
      }
      ConfigEntry entry = context.getItem();
      entry.setName("*");
      entry.copyFrom(row);
      for (Object h : headers.entrySet()) {
        Map.Entry e = (Map.Entry) h;
        entry.setValue("header:" + e.getKey(), String.valueOf(e.getValue()));
      }
      context.pushItem();
    }
  }
}
