/*
 * Output over a RandomAccessFile that records named marks at file positions and jumps back to
 * them. Writes go straight to the file; rewindToMark seeks to the latest position stored under a
 * name, first saving the current pointer so restorePosition can return there. close cuts the file
 * at the current pointer, dropping bytes past it after a rewind, and closes the file only after
 * setCloseOnFinish(true).
 */
package BelraNia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class MarkingFileWriter implements MarkableOutput {

    @Override
    public void setCloseOnFinish(boolean b) {
        closeOnFinish = b;
    }

    private boolean closeOnFinish = false;
    RandomAccessFile file;
    long position = 0;
    /**
     * marks and markPositions are parallel by index; duplicate names are kept, and the backward
     * search makes the newest one win.
     */
    Vector marks = new Vector();
    Vector markPositions = new Vector();

    public MarkingFileWriter(RandomAccessFile os) {
        file = os;
    }

    @Override
    public void writeBytes(byte[] buf, int off, int size) throws IOException {
        file.write(buf, off, size);
    }

    @Override
    public void writeByte(int c) throws IOException {
        file.write(c);
    }

    @Override
    public void flush() throws IOException {
        // writes go straight to the file, nothing to flush
    }

    @Override
    public void close() throws IOException {
        try {
            file.setLength(file.getFilePointer());
        } finally {
            if (closeOnFinish)
                file.close();
        }
    }

    @Override
    public void mark(String marker) throws IOException {
        // remember the mark and the current file position
        marks.add(marker);
        markPositions.add(new Long(file.getFilePointer()));
    }

    @Override
    public boolean rewindToMark(String marker) throws IOException {
        // search from the most recent mark backwards
        position = file.getFilePointer();
        for (int i = marks.size() - 1; i >= 0; --i)
            if (((String) marks.get(i)).equals(marker)) {
                file.seek(((Long) markPositions.get(i)).longValue());
                return true;
            }

        // not found
        return false;
    }

    public void truncate() throws IOException {
        file.setLength(file.getFilePointer());
    }

    @Override
    public void restorePosition() throws IOException {
        file.seek(position);
    }

    @Override
    public boolean canRewind() {
        return true;
    }

}
