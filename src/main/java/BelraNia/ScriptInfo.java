package BelraNia;

import java.util.Hashtable;

/**
 * The header of a script: the methods its rsb:script blocks answer (comma-separated, e.g.
 * "GET,POST"), and the properties, description and other: attributes of its rsb:info element
 * (others keyed without the "other:" prefix).
 */
public class ScriptInfo
{
  public String methods = "";
  public String properties = "";
  public String description = null;
  public String title = null;
  public Hashtable others = new Hashtable();
}
