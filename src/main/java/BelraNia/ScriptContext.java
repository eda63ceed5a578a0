package BelraNia;

import java.io.File;

/**
 * The context of an operation called from a script: a JsonContext that also knows the runtime the
 * script runs in.
 */
public class ScriptContext extends JsonContext
{
  private final ScriptRuntime runtime;

  public ScriptContext(ConfigEntry inputs, ScriptRuntime runtime)
  {
    super(inputs, null);
    this.runtime = runtime == null ? new ScriptRuntime(null) : runtime;
  }

  public ScriptRuntime getRuntime()
  {
    return runtime;
  }

  /**
   * The absolute form of a path; a relative path (or none, meaning ".") starts at the runtime's
   * base directory, or at the working directory when that is not set.
   */
  public String resolvePath(String path)
  {
    if (path == null || path.length() == 0) {
      path = ".";
    }
    File f = new File(path);
    if (!f.isAbsolute() && runtime.settings.baseDirectory != null) {
      f = new File(runtime.settings.baseDirectory, path);
    }
    return f.getAbsolutePath();
  }

  /** A URI with a scheme (http://, file: ...) as it is; any other value as a path, as resolvePath. */
  public String resolveUri(String uri)
  {
    if (uri == null || uri.length() == 0) {
      return uri;
    }
    if (uri.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*") && !new File(uri).isAbsolute()) {
      return uri;
    }
    return resolvePath(uri);
  }
}
