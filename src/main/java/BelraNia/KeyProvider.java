/*
 * Lets cipher parameters expose their raw key bytes through one accessor.
 */
package BelraNia;

public interface KeyProvider extends CipherParameters {
    byte[] getKey();
}
