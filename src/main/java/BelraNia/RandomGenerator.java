package BelraNia;

/**
 * <p> The <b>RandomGenerator</b> class can be used to generate random data.
 */
public class RandomGenerator implements Marker
{
 	/**
 	 * The algorithm id of ISAAC.
 	 */
	public static final int ALGORITHM_ISAAC = 0;

 	/**
 	 * The algorithm id of MSCRYPTO_API.
 	 */
	public static final int ALGORITHM_MSCRYPTO_API = 1;

 	/**
 	 * The algorithm id of PLATFORM.
 	 */
	public static final int ALGORITHM_PLATFORM = 2;

 	/**
 	 * The algorithm id of SECURE_PLATFORM.
 	 */
	public static final int ALGORITHM_SECURE_PLATFORM = 3;

 	/**
 	 * The algorithm id of RC4RANDOM.
 	 */
	public static final int ALGORITHM_RC4RANDOM = 4;
     
    /**
     * engine is created in the constructor; most methods use it without a null check.
     */
    private RandomEngine engine = null;
    private EventHandler listener = null;

    /**
     * Creates a new <code>RandomGenerator</code>.
     */
    public RandomGenerator()
    {
        this(null);
    }

    /**
     * Creates a new <code>RandomGenerator</code>.
     */
    public RandomGenerator(EventHandler listener)
    {
		this.listener = listener;
		try
		{
	        // Defaults are applied with configuring set so the engine can tell setup from later
	        // changes; it is reset even when a setter throws.
	        engine = new RandomEngine(this, this);
	        engine.configuring = true;
	        engine.setProtected(false);
	        // Algorithm 0 is ISAAC.
	        engine.setAlgorithm(0);
	        engine.setKeySize(100);
	        engine.setMode(0);
	        engine.setBlockSize(16);
	        engine.setInput(new byte[0]);
		}
		catch (DecompressException securityerror)
		{
		}
        engine.configuring = false;
    }

	/**
	 * Set the event handler of this RandomGenerator object.
	 */
    public void setEventHandler(EventHandler paramEventHandler)
    {
		listener = paramEventHandler;
    }

    /**
     * Get the algorithm id of the <code>RandomGenerator</code>.
     */
	public int getAlgorithmId()
	{
		return engine.getAlgorithm();
	}

	/**
	 * Get the algorithm name of the <code>RandomGenerator</code>.
	 */
    public String getAlgorithmName()
    {
		try
		{
			int i = getAlgorithmId();
			switch (i)
			{
		    // Ids outside 0 to 4 throw a CryptoRuntimeException.
		    default:
			throw new DecompressException("The Enum value '" + i + "' is invalid.");
		    case 0: // '\0'
			return "ISAAC";

		    case 1: // '\001'
			return "MSCRYPTO_API";

		    case 2: // '\002'
			return "PLATFORM";

		    case 3: // '\003'
			return "SECURE_PLATFORM";

		    case 4: // '\004'
			return "RC4RANDOM";
			}
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

	/**
	 * Set the algorithm id of the <code>RandomGenerator</code>.
	 */
	public void setAlgorithmId(int i)
	{
		try
		{
			engine.setAlgorithm(i);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
	}

	/**
	 * Set the algorithm name of the <code>RandomGenerator</code>.
	 */
    public void setAlgorithmName(String s)
    {
		try
		{
			// Names are matched case-insensitively; null or unknown names throw a
			// CryptoRuntimeException.
			if (s == null)
			throw new DecompressException("The Enum string value can't be null.");
			if (s.equalsIgnoreCase("ISAAC"))
			setAlgorithmId(0);
			else
			if (s.equalsIgnoreCase("MSCRYPTO_API"))
			setAlgorithmId(1);
			else
			if (s.equalsIgnoreCase("PLATFORM"))
			setAlgorithmId(2);
			else
			if (s.equalsIgnoreCase("SECURE_PLATFORM"))
			setAlgorithmId(3);
			else
			if (s.equalsIgnoreCase("RC4RANDOM"))
			setAlgorithmId(4);
			else
			throw new DecompressException("The Enum string value '" + s + "' is invalid.");
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

	public int getKeySize()
	{
		return engine.getKeySize();
	}

    public void setKeySize(int i)
    {
		try
		{
			engine.setKeySize(i);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public int getMode()
    {
		return engine.getMode();
	}

    public void setMode(int i)
    {
		try
		{
			engine.setMode(i);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public byte[] getIV()
    {
		return engine.getIV();
	}

	public int getBlockSize()
	{
		return engine.getBlockSize();
	}

    public void setBlockSize(int i)
    {
		try
		{
			engine.setBlockSize(i);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

	public int getSaltSize()
	{
		return engine.getSaltSize();
	}

	public byte[] getSalt()
    {
		return engine.getSalt();
	}

	/**
	 * Set the input data; the array is copied.
	 */
    public void setInput(byte[] abyte0)
    {
		try
		{
			// The array is cloned here so later changes by the caller do not reach the engine;
			// null is passed through as is.
			engine.setInput(abyte0 != null ? (byte[])abyte0.clone() : null);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    /**
     * Set the input data from a part of a buffer.
     */
    public void setInput(byte[] abyte0, int i, int j)
    {
		try
		{
			// The engine receives the slice returned by ByteUtils.slice, not the caller's array.
			engine.setInput(ByteUtils.copyRange(abyte0, i, j));
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    /**
     * Set the input data from a string, using the engine's charset.
     */
    public void setInputString(String s)
    {
		try
		{
			// The string is encoded with the engine's charset, which may differ from the charset
			// given to getOutputString.
			engine.setInput(ByteUtils.decode(s, engine.getCharset()));
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public String getOutputString(String charset)
    {
		try
		{
			return engine.toText(charset);
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public void initialize()
    {
		try
		{
			engine.initialize();
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public void update()
    {
		try
		{
			engine.update();
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

    public void finish()
    {
		try
		{
			engine.finish();
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

   /**
     * Closes the <code>RandomGenerator</code>.
     */
    public void close()
    {
		try
		{
			// Closing does nothing when there is no engine.
			if (engine != null)
			{
			engine.dispose();
			}
		}
		catch (DecompressException securityerror)
		{
			throw new CryptoRuntimeException(securityerror);
		}
    }

	/**
	 * Send an event to the event handler of the <code>RandomGenerator</code> object.
	 * 
	 * @param paramInt event type.
	 * @param paramString
	 */
    public void fireEvent(int paramInt, String paramString)
    {
		// Events are dropped when no handler is set.
		if (listener != null)
		listener.onEvent(paramInt, paramString);
    }
}
