/*
 * Abstract base that keeps an index, which setIndex checks against the stages size ranges through
 * CryptoUtils before storing it.
 */
package BelraNia;

/**
 * Cipher transformation blocks.
 */

public abstract class CipherBlock
{
	protected int index;
	protected SizeRange[] stages;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index) throws CryptoException
	{
		if (!CryptoUtils.isLegalKeySize(stages, index))
			CryptoUtils.reportIllegalKeySize(stages);

		this.index = index;
	}
}
