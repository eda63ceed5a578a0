package BelraNia;

/**
 * The script language service a script context holds under "language.service": it hands out the
 * named items the scripts see, such as "_connection" (the connection's values, among them
 * "connectionobject").
 */
public interface LanguageService {

  /** The item of that name. */
  ConnectionProperties getItem(String name) throws JsonException;
}
