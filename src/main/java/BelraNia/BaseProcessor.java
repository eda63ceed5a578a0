package BelraNia;

/**
 * Base of processors; a processor works with the configuration it is given (none: defaults).
 */
public class BaseProcessor {

  protected final ProcessorConfig config;

  public BaseProcessor(ProcessorConfig config) {
    this.config = config;
  }
}
