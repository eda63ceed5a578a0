package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceFileLeavesTest {
  @TempDir
  File dir;

  @Test
  void markRewindAndCloseTruncate() throws Exception {
    File f = new File(dir, "out.bin");
    MarkingFileWriter w = new MarkingFileWriter(new RandomAccessFile(f, "rw"));
    w.setCloseOnFinish(true);
    w.writeBytes("head,".getBytes(), 0, 5);
    w.mark("m");
    w.writeBytes("dropped".getBytes(), 0, 7);
    assertTrue(w.rewindToMark("m"));
    assertFalse(w.rewindToMark("none"));
    w.writeBytes("tail".getBytes(), 0, 4);
    w.close();
    assertEquals("head,tail", new String(Files.readAllBytes(f.toPath())));
  }

  @Test
  void openAtOffsetKeepsThePrefixAndRangeReadsIt() throws Exception {
    File f = new File(dir, "data.bin");
    Files.write(f.toPath(), "0123456789".getBytes());
    try (RandomAccessFile raf = new FileHelper().openAtOffset(f.getPath(), 6)) {
      assertEquals(6, raf.length());
      assertEquals(6, raf.getFilePointer());
      RangeInputStream in = new RangeInputStream(raf, 2, 3);
      byte[] b = new byte[10];
      assertEquals(3, in.read(b, 0, 10));
      assertEquals("234", new String(b, 0, 3));
      assertEquals(-1, in.read());
    }
  }
}
