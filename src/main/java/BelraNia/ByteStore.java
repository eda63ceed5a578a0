/*
 * Declares two operations on a byte range: writing it at an offset and computing a checksum over
 * it.
 */
package BelraNia;

abstract class ByteStore {
    public abstract void writeAt(long offset, byte[] data, int start, int length);
    public abstract long checksumBytes(byte[] data, int start, int length);
}
