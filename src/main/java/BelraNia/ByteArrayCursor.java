/*
 * Pairs a byte array with an int position that starts at zero.
 */
package BelraNia;

class ByteArrayCursor {
    byte[] data;
    int position = 0;
}
