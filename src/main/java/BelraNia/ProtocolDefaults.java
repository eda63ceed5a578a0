/*
 * Adds no members; all behavior comes from ProtocolDefaultsBase.
 */
package BelraNia;

class ProtocolDefaults extends ProtocolDefaultsBase {
}
