package BelraNia;

/**
 * Cipher transformation blocks.
 */

public abstract class CipherBlock
{
	protected int index;
	protected CipherStage[] stages;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index) throws CryptoException
	{
		if (!CryptoUtils.checkIndex(stages, index))
			CryptoUtils.initStages(stages);

		this.index = index;
	}
}
