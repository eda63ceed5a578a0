package BelraNia;

/**
 * Settings of the script runtime: the site URL scripts are advertised under and the directory
 * relative script paths start from.
 */
public class ScriptSettings
{
  public String siteUrl = "";
  public String baseDirectory = null;
}
