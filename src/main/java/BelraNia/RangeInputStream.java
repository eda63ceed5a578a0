/*
 * InputStream over bytes start to start+length of a RandomAccessFile; it keeps its own position
 * and seeks before every read, so other moves of the file pointer between reads do not shift it.
 */
package BelraNia;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a bounded range of a random-access source.
 */
class RangeInputStream extends InputStream {

    RandomAccessFile source;

    long position;

    long limit;

    public RangeInputStream(RandomAccessFile source, long start, long length) {
        this.source = source;
        this.position = start;
        limit = start + length;
    }

    @Override
    public int available() {
        return (int) (limit - position);
    }

    @Override
    public int read() throws IOException {
        if (position == limit)
            return -1;
        source.seek(position++);
        return source.readByte() & 0xff;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        // Clamps len to the bytes left, e.g. 3 left and len 10 reads at most 3; with none left it
        // returns -1.
        if (len > (limit - position)) {
            len = (int) (limit - position);
            if (len == 0)
                return -1;
        }
        source.seek(position);
        int l = source.read(b, off, len);
        if (l > 0)
            position += l;
        return l;
    }

    @Override
    public long skip(long n) {
        if (n < 0L)
            return 0L;
        // A skip past the end stops at limit; a negative count skips nothing.
        if (n > limit - position)
            n = limit - position;
        position += n;
        return n;
    }

}
