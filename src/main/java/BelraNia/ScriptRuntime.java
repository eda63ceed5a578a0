package BelraNia;

/**
 * The runtime scripts run in; it holds the settings they share.
 */
public class ScriptRuntime
{
  public final ScriptSettings settings;

  public ScriptRuntime(ScriptSettings settings)
  {
    this.settings = settings == null ? new ScriptSettings() : settings;
  }
}
