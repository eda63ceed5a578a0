/*
 * Decompresses an LZW stream from input to output. The stream opens with a two-byte magic value
 * and a header byte: its low five bits give the maximum code width (at most 16), bit 0x80 enables
 * block mode, where code 256 clears the dictionary, and bits 0x20 and 0x40 must be clear. Codes
 * start at 9 bits and widen as the dictionary fills. Each decoded string is written and also
 * reported to an optional progress listener.
 */
package BelraNia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzwDecompressor {
    private static int[] prefixTable = new int[69019];
    private static int[] suffixTable = new int[69019];

    public static void decompress(InputStream input, OutputStream output, ProgressListener3 progress, long totalBytes) throws IOException {
        // The three header bytes are counted as read, so progress covers the whole input.
        long bytesRead = 0;
        int b1 = input.read();
        if (b1 < 0) {
            throw new DecompressException(102, "Unable to read magic number");
        }
        bytesRead++;

        int b2 = input.read();
        if (b2 < 0) {
            throw new DecompressException(102, "Unable to read magic number");
        }

        if (((b1 & 0xFF) << 8) + (b2 & 0xFF) != 0x1F9D) {
            throw new DecompressException(102, "Invalid input magic number.");
        }
        bytesRead++;

        int headerByte = input.read();
        if (headerByte < 0) {
            throw new DecompressException(102, "Unable to read header");
        }
        bytesRead++;

        boolean useBlockCodes = (headerByte & 0x80) > 0;
        int maxCodeWidth = headerByte & 0x1f;

        if (maxCodeWidth > 16) {
            throw new DecompressException(102, "Data compressed with " + maxCodeWidth + " but can only handle 16.");
        }

        boolean reserved20 = (headerByte & 0x20) > 0;
        if (reserved20) {
            throw new DecompressException(102, "Header extension bit set");
        }
        boolean reserved40 = (headerByte & 0x40) > 0;
        if (reserved40) {
            throw new DecompressException(102, "Header bit 6 set");
        }

        int currentCodeWidth = 9;
        int codeLimit = 511;
        boolean moreData = true;
        byte[] prevString = null;
        byte[][] dictionary = new byte[1 << maxCodeWidth][];
        // In block mode, 256 is reserved for the clear code, so the first dictionary entry is 257.
        int nextFreeCode = useBlockCodes ? 257 : 256;
        BitInputBuffer bitBuffer = new BitInputBuffer();

        while (moreData || bitBuffer.availableBits() >= currentCodeWidth) {
            // The width grows once the next code no longer fits: codeLimit goes 511, 1023, 2047,
            // and so on, and stops changing at maxCodeWidth. The buffer is aligned by the old
            // width and compacted first.
            if (nextFreeCode > codeLimit && currentCodeWidth < maxCodeWidth) {
                bitBuffer.alignTo(currentCodeWidth);
                bitBuffer.compact();
                currentCodeWidth++;
                codeLimit = ((1 + codeLimit) * 2) - 1;
            }
            // The buffer is refilled only when it lacks a whole code; a fill of zero bytes marks
            // the end of input.
            if (moreData && !bitBuffer.hasBits(currentCodeWidth)) {
                int bytesFilled = bitBuffer.fill(input);
                bytesRead += bytesFilled > 0 ? bytesFilled : 0;
                moreData = bytesFilled > 0;
            }
            // Trailing bits fewer than one code width are dropped.
            if (!moreData && bitBuffer.availableBits() < currentCodeWidth) {
                break;
            }

            int currentCode = bitBuffer.readBits(currentCodeWidth);
            // Codes 0..255 are literal bytes; larger codes must index the dictionary, which has 1
            // << maxCodeWidth entries, e.g. 65536 for 16 bits.
            if (currentCode < 0 || (currentCode > 255 && currentCode >= dictionary.length)) {
                throw new DecompressException(102, "Invalid code " + currentCode + " in compressed data.");
            }

            if (useBlockCodes && currentCode == 256) {
                bitBuffer.alignTo(currentCodeWidth);
                bitBuffer.compact();
                // A clear code restores the initial state, and prevString is set to null so that
                // no entry links across the reset.
                dictionary = new byte[1 << maxCodeWidth][];
                nextFreeCode = 257;
                currentCodeWidth = 9;
                codeLimit = 511;
                prevString = null;
                continue;
            } else {
                byte[] outString;
                boolean isKnownCode = currentCode > 255 && dictionary[currentCode] != null && dictionary[currentCode].length > 0;
                if (isKnownCode) {
                    outString = dictionary[currentCode];
                } else if (prevString != null && currentCode > 255 && (dictionary[currentCode] == null || dictionary[currentCode].length == 0)) {
                    outString = appendByte(prevString, prevString[0]);
                } else {
                    outString = new byte[]{(byte) currentCode};
                }

                if (progress != null) {
                    int percent = 0;
                    if (totalBytes != 0) {
                        // For example, 512 of 2048 bytes gives 25; a totalBytes of 0 reports 0.
                        percent = (int) (bytesRead * 100 / totalBytes);
                    }
                    progress.onProgress(outString, "", bytesRead, percent);
                }

                if (output != null) {
                    output.write(outString);
                }

                // Each step after the first adds the previous string plus the first byte of the
                // current one, until the dictionary is full.
                if (prevString != null && nextFreeCode < dictionary.length) {
                    byte firstCharOfOut = outString[0];
                    dictionary[nextFreeCode++] = appendByte(prevString, firstCharOfOut);
                }
                prevString = outString;
            }
        }
    }

    private static byte[] appendByte(byte[] b, byte push) {
        // The original array is left unchanged: for example, {a, b} with a pushed gives a new {a,
        // b, a}.
        byte[] newStr = new byte[b.length + 1];
        for (int i = 0; i < b.length; i++) {
            newStr[i] = b[i];
        }
        newStr[b.length] = push;
        return newStr;
    }
}
