package BelraNia;

/**
 * Receives each decoded piece of data with the count of input bytes read and the percent done.
 */
interface ProgressListener3 {
	void onProgress(byte[] data, String name, long bytesRead, int percent);
}
