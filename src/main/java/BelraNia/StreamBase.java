/*
 * Holds the shared state of a compression stream: a byte range read one byte at a time, a bit
 * buffer that collects output, and a state that moves from active through finishing and finished
 * to ended. setInput and setInputRange store the supplied bytes in the outputBuffer fields, which
 * readByte consumes. Produced bytes are drained from the engine with readInto, which also adds to
 * the byte count.
 */
package BelraNia;

abstract class StreamBase
{
    final static int STATE_ACTIVE = 0;
    final static int STATE_FINISHING = 1;
    final static int STATE_FINISHED = 2;
    final static int STATE_ENDED = 3;
    final static int MAX_STORED_LENGTH = 0xffff;
    final static short NO_VALUE = -1;
    final static int LITERAL_CODE_COUNT = 257;
    public static final int CHUNK_SIZE = 1000;

    byte[]          inputBuffer;
    int             inputStart;
    int             inputEnd;
    byte[]          outputBuffer;
    int             outputStart;
    int             outputEnd;
    long            totalBytes;
    BitBuffer  engine;
    int             streamState;


    /**
     * Clears the state, the byte count and the bit buffer, but leaves the supplied data range as
     * it is.
     */
    public void reset()
    {
        streamState = STATE_ACTIVE;
        totalBytes = 0L;

        engine.reset();

        inputStart = 1;
        inputEnd = 1;
        
    }

    public long getBytesRead()
    {
        return totalBytes;
    }
    
    /**
     * True once every supplied byte has been read and the engine reports itself flushed.
     */
    public boolean isInputExhausted()
    {
        return (outputStart == outputEnd) && (engine.isFlushed());
    }

    public boolean isFinished()
    {
        return (streamState == STATE_FINISHED) && (engine.isFlushed());
    }

    public boolean needsInput()
    {
        return (streamState == STATE_ACTIVE) && (engine.isFlushed());
    }

    public int readInto(byte[] buffer, int offset, int length)
    {
        int readCount = engine.drain(buffer, offset, length);
        totalBytes += readCount;
        return readCount;
    }

    /**
     * If bits are pending, it writes three zero bits, aligns to a byte, then writes 0 and 65535 as
     * 16-bit values before draining.
     */
    public int flushInto(byte[] buffer, int offset, int length)
    {
        if (engine.pendingBits > 0)
        {
            engine.writeBits(0, 3);
            engine.alignToByte();

            engine.writeBits(0, 16);
            engine.writeBits(65535, 16);
        }
        return engine.drain(buffer, offset, length);
    }
 
    public abstract int process(byte[] data, int offset, int length)
        throws DecompressException;

    public void setInput(byte[] buffer)
    {
        setInputRange(buffer, 0,  buffer.length);
    }

    /**
     * The end is offset plus length: offset 4 and length 10 make bytes 4 to 13 readable.
     */
    public void setInputRange(byte[] buffer, int offset, int length)
    {
        outputBuffer = buffer;
        outputStart = offset;
        outputEnd = outputStart + length;
    }
    
    public void finish()
    {
        streamState = STATE_FINISHING;
    }

    public void end()
    {
        streamState = STATE_ENDED;
    }

    int readByte()
    {
        // Masking with 0xff turns a byte of -1 into 255, so -1 stays free to mean end of input.
        if (outputStart < outputEnd)
            return outputBuffer[outputStart++] & 0xff;

        // Returns -1 once the input range is consumed.
        return -1; // EOF        
    }
}
