package BelraNia;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files for data too large to keep in memory.
 */
final class TempFiles {
	private TempFiles() {
	}

	static File create() throws DecompressException {
		try {
			File f = File.createTempFile("mime", ".tmp");
			f.deleteOnExit();
			return f;
		} catch (IOException e) {
			throw new DecompressException(304, "Could not create temporary file: " + DecompressException.describe(e), e);
		}
	}
}
