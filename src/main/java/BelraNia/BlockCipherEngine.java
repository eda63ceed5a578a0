package BelraNia;

//
// Block cipher stream working on 8-byte blocks with a four-int key schedule.
//
public class BlockCipherEngine extends BlockCipherBase
{

	// key schedule, stored as four 32 bit values
	private int [] keySchedule = new int [4];
	private int keySize = 32;
	private int rounds = 0;

	//
	// c'tor for BlockCipherEngine as a Stream
	//
	BlockCipherEngine (byte[] key, byte[] data, int offset, int count, int _keySize, int _rounds)
	{
		// Works on 8-byte blocks: both block sizes passed here are 8.
		super (data, 8, 8, offset, count);

		// The key is expanded once here; later changes to the key array do not affect the
		// schedule.
		BlockCipherCore.loadKey(key, keySchedule);

		keySize = _keySize;
		rounds = _rounds;

		canTransformMultipleBlocks = true;
		canReuseTransform = true;
	}

	//
	// processBlock: modes 3 and 4 run the rounds forward, all others in reverse
	//
	@Override
	protected void processBlock () throws Exception
	{
		if ( mode == 4 || mode == 3 )
			BlockCipherCore.encryptBlock (block, keySchedule, keySize, rounds);
		else
			BlockCipherCore.decryptBlock (block, keySchedule, keySize, rounds);
	}
}
