package BelraNia;

import java.util.Enumeration;

/**
 * The context an operation called from a script runs in: its inputs are the call's item, its
 * settings and objects (connection, query, parameters) those of the script run, and the items it
 * pushes are collected for the call.
 */
public class OpContext extends ScriptContext
{
  private final ScriptRun run;

  public OpContext(ConfigEntry inputs, ScriptRun run)
  {
    super(inputs, run == null ? null : run.runtime);
    this.run = run;
    if (run != null) {
      this.settings = run.settings;
      Enumeration<String> keys = run.objects.keys();
      while (keys.hasMoreElements()) {
        String k = keys.nextElement();
        this.objects.put(k, run.objects.get(k));
      }
    }
  }
}
