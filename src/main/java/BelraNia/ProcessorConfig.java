package BelraNia;

/**
 * The configuration a processor is made with.
 */
public class ProcessorConfig extends ConfigBase {
}
