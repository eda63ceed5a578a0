/*
 * Turns one XmlNode entry into a ParsedValue.
 */
package BelraNia;

interface ResultConverter {
    ParsedValue convert(XmlNode entry) throws Exception;
}
