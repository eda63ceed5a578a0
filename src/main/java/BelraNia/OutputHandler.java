package BelraNia;

/**
 * Common type of the output callbacks that decoders write their results to.
 */
public interface OutputHandler {
}
