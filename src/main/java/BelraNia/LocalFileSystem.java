package BelraNia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The local file system of an operation: opens a file by path for reading.
 */
public class LocalFileSystem {

  /** Opens the file for reading; mode "r" is the only one read callers use, append is ignored then. */
  public InputStream open(String path, String mode, boolean append) throws IOException {
    if (!"r".equals(mode)) {
      throw new IOException("Unsupported open mode: " + mode);
    }
    return new FileInputStream(path);
  }
}
