package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * One scope of variables: the server variables (GLOBAL, or the session's own copy) or the user
 * variables of a session, which any name may be set in.
 */
class VariableScope implements SessionVariables {
  private final SystemVariables system;
  private final Hashtable<String, String> user;

  public VariableScope(SystemVariables system) {
    this.system = system;
    this.user = null;
  }

  public VariableScope(Hashtable<String, String> user) {
    this.system = null;
    this.user = user;
  }

  /** The bare name: without @ marks and without a global., session. or local. scope. */
  static String bareName(String name) {
    String n = name == null ? "" : name;
    while (n.startsWith("@")) {
      n = n.substring(1);
    }
    String lower = n.toLowerCase(Locale.ROOT);
    for (String scope : new String[] { "global.", "session.", "local." }) {
      if (lower.startsWith(scope)) {
        return n.substring(scope.length());
      }
    }
    return n;
  }

  public String get(String name) {
    if (system != null) {
      return system.get(bareName(name));
    }
    return user.get(bareName(name).toLowerCase(Locale.ROOT));
  }

  public void set(String name, String value) throws JsonException {
    if (system != null) {
      system.set(bareName(name), value);
    } else if (value == null) {
      user.remove(bareName(name).toLowerCase(Locale.ROOT));
    } else {
      user.put(bareName(name).toLowerCase(Locale.ROOT), value);
    }
  }

  public boolean isSettable(String name) {
    return system == null || system.isSettable(bareName(name));
  }
}
