package BelraNia;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The function modules attached to each connection (provider). A detached module is no longer
 * found; dispose then releases the modules detached from that provider.
 */
public final class ProviderModules {
  private static final Map<MetadataSource, List<FunctionModule>> attached = new IdentityHashMap<MetadataSource, List<FunctionModule>>();
  private static final Map<MetadataSource, List<FunctionModule>> detached = new IdentityHashMap<MetadataSource, List<FunctionModule>>();

  private ProviderModules() {
  }

  public static synchronized void attach(MetadataSource provider, FunctionModule module) {
    List<FunctionModule> list = attached.get(provider);
    if (list == null) {
      list = new ArrayList<FunctionModule>();
      attached.put(provider, list);
    }
    module.attach(provider);
    list.add(module);
  }

  /** The function of the name in the provider's modules, in the order attached; null if none. */
  public static synchronized EventHandler find(MetadataSource provider, String name) {
    List<FunctionModule> list = attached.get(provider);
    if (list != null) {
      for (FunctionModule m : list) {
        EventHandler f = m.find(name);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  public static synchronized void detach(MetadataSource provider) {
    List<FunctionModule> list = attached.remove(provider);
    if (list != null) {
      List<FunctionModule> old = detached.get(provider);
      if (old == null) {
        detached.put(provider, list);
      } else {
        old.addAll(list);
      }
    }
  }

  public static synchronized void dispose(MetadataSource provider) {
    List<FunctionModule> list = detached.remove(provider);
    if (list != null) {
      for (FunctionModule m : list) {
        m.dispose();
      }
    }
  }
}
