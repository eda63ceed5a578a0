package BelraNia;

/**
 * Common type of the parameter objects (keys, IVs ...) handed to a cipher's init.
 */
public interface CipherParameters {
}
