package BelraNia;

/**
 * Base of parser/processor configurations: the limits a configuration applies.
 */
public class ConfigBase {

  /** The largest number of items handled. */
  protected int maxItems;

  /** The deepest nesting handled. */
  protected int maxDepth;

  /** Whether input that breaks the rules is refused rather than skipped. */
  protected boolean strict;

  /** Applies the base settings. */
  protected void configure(int maxItems, int maxDepth, boolean strict) {
    this.maxItems = maxItems;
    this.maxDepth = maxDepth;
    this.strict = strict;
  }
}
