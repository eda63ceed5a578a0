/*
 * Adds no members to AsymmetricKeyHolder and inherits all its key state and behaviour.
 */
package BelraNia;

class BaseKeyHolder extends AsymmetricKeyHolder {
}
