package BelraNia;

/**
 * Base of the protocol default settings.
 */
class ProtocolDefaultsBase {
}
