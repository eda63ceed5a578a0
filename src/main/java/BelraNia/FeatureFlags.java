package BelraNia;

/**
 * Optional behaviours of the script engine, switched on by number through the system property
 * "BelraNia.features" (a comma-separated list such as "5,7"). Read once, when first used.
 */
public class FeatureFlags
{
  private static final java.util.BitSet enabled = read(System.getProperty("BelraNia.features"));

  private static java.util.BitSet read(String list)
  {
    java.util.BitSet set = new java.util.BitSet();
    if (list != null) {
      for (String part : list.split(",")) {
        try {
          int n = Integer.parseInt(part.trim());
          if (n >= 0) {
            set.set(n);
          }
        } catch (NumberFormatException e) {
          // A malformed entry switches nothing on.
        }
      }
    }
    return set;
  }

  public static boolean isEnabled(int flag)
  {
    return flag >= 0 && enabled.get(flag);
  }
}
