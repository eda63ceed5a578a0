package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreLoggingTest {

  @TempDir
  Path dir;

  @Test
  void fileLoggerKeepsLinesWithinItsLevel() throws Exception {
    String base = dir.resolve("driver.log").toString();
    FileLogger logger = new FileLogger(base, 2, FileLogger.ROTATE_DAILY);
    logger.log(1, "Connection", "opened");
    logger.log(3, "", "too detailed");
    logger.logBytes(2, "", "", new byte[] { 1, 2 });
    File f = new File(FileLogger.buildLogFileName(base, FileLogger.ROTATE_DAILY));
    assertTrue(f.getName().matches("driver_\\d{4}_\\d{1,2}_\\d{1,2}\\.log"), f.getName());
    String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
    assertTrue(text.contains("[Connection] opened"));
    assertTrue(text.contains("0x1 , 0x2 "));
    assertFalse(text.contains("too detailed"));
  }

  @Test
  void maxLogFileSizeStartsANewLog() throws Exception {
    String path = dir.resolve("roll.txt").toString();
    LoggerFactory.create(path, 1, "200B").build();
    for (int i = 0; i < 10; i++) {
      LoggerFactory.getLogger(path).log(1, "line number " + i);
    }
    LoggerFactory.getLogger(path).log(2, "above verbosity");
    File[] files = dir.toFile().listFiles();
    assertTrue(files.length >= 2);
    StringBuilder all = new StringBuilder();
    for (File f : files) {
      assertTrue(f.length() <= 200, f.getName());
      assertTrue(f.getName().equals("roll.txt") || f.getName().matches("roll_\\d{8}_\\d{6}(_\\d+)?\\.txt"), f.getName());
      all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }
    assertTrue(all.toString().contains("line number 9"));
    assertFalse(all.toString().contains("above verbosity"));
  }
}
