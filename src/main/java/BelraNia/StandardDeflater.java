package BelraNia;

import java.util.zip.Deflater;

/**
 * Raw deflate (no zlib header) over the StreamBase states; the compression itself is done by
 * java.util.zip.Deflater and its output goes through the bit engine.
 */
class StandardDeflater extends StreamBase
{
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private final byte[] scratch = new byte[4096];

    public StandardDeflater()
    {
        engine = new BitBuffer();
        reset();
    }

    @Override
    public void reset()
    {
        super.reset();
        deflater.reset();
    }

    public void setLevel(int level)
    {
        deflater.setLevel(level);
    }

    /**
     * Compresses the pending input, and on finish or end all data held back, into the engine
     * before handing out its bytes.
     */
    @Override
    public int readInto(byte[] buffer, int offset, int length)
    {
        if (outputStart < outputEnd) {
            outputStart += process(outputBuffer, outputStart, outputEnd - outputStart);
        }
        if (streamState == STATE_FINISHING) {
            deflater.finish();
            while (!deflater.finished()) {
                engine.writeBytes(scratch, 0, deflater.deflate(scratch));
            }
            streamState = STATE_FINISHED;
        } else if (streamState == STATE_ENDED) {
            // end asks for all data so far (a sync flush); input is taken again afterwards
            int n;
            do {
                n = deflater.deflate(scratch, 0, scratch.length, Deflater.SYNC_FLUSH);
                engine.writeBytes(scratch, 0, n);
            } while (n == scratch.length);
            streamState = STATE_ACTIVE;
        }
        return super.readInto(buffer, offset, length);
    }

    /**
     * Compresses all of the given bytes into the engine and returns how many were taken.
     */
    @Override
    public int process(byte[] data, int offset, int length)
        throws DecompressException
    {
        if (streamState == STATE_FINISHED) {
            throw new DecompressException(199, "Unable to deflate input after finish.");
        }
        deflater.setInput(data, offset, length);
        while (!deflater.needsInput()) {
            engine.writeBytes(scratch, 0, deflater.deflate(scratch));
        }
        return length;
    }
}
