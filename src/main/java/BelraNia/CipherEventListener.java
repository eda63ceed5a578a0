package BelraNia;

/**
 * The user's listener of a SymmetricCipher component: errors and progress.
 */
public interface CipherEventListener {
	void onError(int code, String message);

	void onProgress(long processed, int total);
}
