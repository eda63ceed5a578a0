package BelraNia;

/**
 * Whether a driver context tells its connections apart by key properties (the KEY_PROPERTIES of
 * its sys_sqlinfo) rather than by the whole connection string.
 */
public class KeyOptions {
  public boolean enabled;
}
