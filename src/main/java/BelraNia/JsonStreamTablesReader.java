package BelraNia;

import java.util.ArrayList;

/**
 * Reads a JSON document for its tables: every object inside an array is a record of the table at
 * the array's path (/json/people for {"people":[{...}]}), and is reported to the item handler as
 * an item whose "repeatelement" is that path. With the table identification option OBJECTS, a
 * nested object outside arrays is reported as a table too; with OBJECTSWITHVALUES, such an object
 * is reported once it holds a value of its own.
 */
public class JsonStreamTablesReader extends JsonStream {

  private static final int NAME = 0;
  private static final int ARRAY = 1;
  private static final int OBJECT = 2;

  private boolean includeObjects = false;
  private boolean includeObjectsWithValues = false;
  /** One frame per open element: its kind, its path, and whether it was reported. */
  private final ArrayList<int[]> kinds = new ArrayList<int[]>();
  private final ArrayList<String> paths = new ArrayList<String>();

  public JsonStreamTablesReader(JsonContext context) throws ConnectionException {
    super(context);
  }

  /** OBJECTS or OBJECTSWITHVALUES (comma-separated, any case); any other text adds nothing. */
  public void setTableIdentificationOptions(String value) {
    if (value == null) {
      return;
    }
    for (String s : JsonUtil.split(value.toUpperCase(), ",")) {
      if (s.trim().equals("OBJECTS")) {
        includeObjects = true;
        includeObjectsWithValues = false;
      } else if (s.trim().equals("OBJECTSWITHVALUES")) {
        includeObjectsWithValues = true;
        includeObjects = false;
      }
    }
  }

  @Override
  public void reset() {
    super.reset();
    kinds.clear();
    paths.clear();
  }

  @Override
  public void onStartElement(String name) {
    if (error != null) {
      return;
    }
    try {
      int top = kinds.size() - 1;
      String parentPath = top < 0 ? "" : paths.get(top);
      if (name.equals("[")) {
        push(ARRAY, parentPath);
      } else if (name.equals("{")) {
        push(OBJECT, parentPath);
        if (top >= 0 && kinds.get(top)[0] == ARRAY) {
          report(parentPath);
          kinds.get(top + 1)[1] = 1;
        } else if (includeObjects && top > 0) {
          report(parentPath);
          kinds.get(top + 1)[1] = 1;
        }
      } else {
        push(NAME, parentPath + "/" + name);
      }
    } catch (Exception e) {
      error = e;
    }
  }

  @Override
  public void onText(String value) {
    if (error != null || !includeObjectsWithValues) {
      return;
    }
    try {
      // A value of a member (not of an array) makes its object a table.
      int top = kinds.size() - 1;
      if (top > 1 && kinds.get(top)[0] == NAME && kinds.get(top - 1)[0] == OBJECT
          && kinds.get(top - 1)[1] == 0 && kinds.get(top - 2)[0] != ARRAY && top - 1 > 1) {
        kinds.get(top - 1)[1] = 1;
        report(paths.get(top - 1));
      }
    } catch (Exception e) {
      error = e;
    }
  }

  @Override
  public void onEndElement(String name) {
    // A value inside an array opened no element of its own.
    if (error != null || JsonUtil.isNullOrEmpty(name) || kinds.size() == 0) {
      return;
    }
    kinds.remove(kinds.size() - 1);
    paths.remove(paths.size() - 1);
  }

  private void push(int kind, String path) {
    kinds.add(new int[] { kind, 0 });
    paths.add(path);
  }

  private void report(String path) throws JsonException {
    ConfigEntry item = context.getItem();
    item.setValue("repeatelement", path);
    if (handler != null) {
      handler.onItem(context);
    } else {
      context.pushItem();
    }
  }
}
