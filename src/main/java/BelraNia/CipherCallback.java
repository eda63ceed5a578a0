package BelraNia;

/**
 * Receives the errors and progress a cipher engine reports to its SymmetricCipher component.
 */
public interface CipherCallback {
	void onError(int code, String message);

	void onProgress(long processed, int total);
}
