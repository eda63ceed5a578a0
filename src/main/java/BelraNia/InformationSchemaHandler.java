package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The handler of INFORMATION_SCHEMA: it keeps the handlers of the user databases it describes.
 */
class InformationSchemaHandler extends DatabaseHandler {
  private final Hashtable<String, DatabaseHandler> described = new Hashtable<String, DatabaseHandler>();

  public InformationSchemaHandler(Database database, DataProvider provider) {
    super(database, provider);
  }

  public void addDatabase(String name, DatabaseHandler handler) {
    described.put(name.toLowerCase(Locale.ROOT), handler);
  }

  public void removeDatabase(String name) {
    described.remove(name.toLowerCase(Locale.ROOT));
  }
}
