package BelraNia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The log writers of the process, one per log path. A writer keeps the lines whose level is within
 * its verbosity; when a file would grow past the maximum size (MaxLogFileSize, e.g. "10MB"), a new
 * log is started in the same folder with the date and time appended to the name. With an event
 * listener the lines go to the listener; a "SINKEVENT://" path writes no file.
 */
public class LoggerFactory {

  public static final String SINK_EVENT_PREFIX = "SINKEVENT://";

  /** The default of MaxLogFileSize (100MB). */
  public static final long DEFAULT_MAX_SIZE = 100L * 1024 * 1024;

  private static final HashMap<String, LoggerFactory> loggers = new HashMap<String, LoggerFactory>();

  private final String path;
  private int verbosity;
  private long maxSize;
  private String prefix = "";
  private EventListener eventListener;
  private File currentFile;
  private OutputStream out;

  private LoggerFactory(String path, int verbosity, String maxSize) {
    this.path = path;
    this.verbosity = verbosity;
    this.maxSize = parseSize(maxSize);
    if (path != null && !path.regionMatches(true, 0, SINK_EVENT_PREFIX, 0, SINK_EVENT_PREFIX.length())) {
      this.currentFile = new File(path);
    }
  }

  /** A new writer for the path; build() makes it the one the path's loggers use. */
  public static LoggerFactory create(String path, int verbosity, String maxSize) {
    return new LoggerFactory(path, verbosity, maxSize);
  }

  /** The writer of the path, created with the given verbosity and maximum size when there is none. */
  public static LoggerFactory getLogger(String path, int verbosity, String maxSize) {
    synchronized (loggers) {
      LoggerFactory f = loggers.get(path);
      if (f == null) {
        f = new LoggerFactory(path, verbosity, maxSize);
        loggers.put(path, f);
      }
      return f;
    }
  }

  /** The writer of the path (verbosity 1 and the default size when it has none yet). */
  public static LoggerFactory getLogger(String path) {
    return getLogger(path, 1, null);
  }

  public void setEventListener(EventListener listener) {
    this.eventListener = listener;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix == null ? "" : prefix;
  }

  /** Registers this writer for its path and returns the path. */
  public String build() {
    synchronized (loggers) {
      loggers.put(this.path, this);
    }
    return this.path;
  }

  public void log(int level, String message) {
    write(level, message, null, false);
  }

  public void logFormat(int level, String pattern, String[] args) {
    if (level <= this.verbosity) {
      write(level, JsonUtil.format(pattern, (Object[]) args), null, false);
    }
  }

  /**
   * Writes one line when the level is within the verbosity. The line starts with the prefix, the
   * time and the level unless raw is set; an error adds its message.
   */
  public synchronized void write(int level, String message, Throwable error, boolean raw) {
    if (level > this.verbosity) {
      return;
    }
    StringBuilder line = new StringBuilder();
    if (!raw) {
      line.append(this.prefix);
      line.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()));
      line.append('\t').append(level).append('\t');
    }
    line.append(message == null ? "" : message);
    if (error != null) {
      line.append(' ').append(JsonUtil.getMessage(error));
    }
    if (this.eventListener != null) {
      this.eventListener.onMessage(level, line.toString());
    }
    if (this.currentFile == null) {
      return;
    }
    line.append(JsonUtil.LINE_SEPARATOR);
    byte[] bytes = line.toString().getBytes(StandardCharsets.UTF_8);
    try {
      if (this.maxSize > 0 && this.currentFile.length() > 0
          && this.currentFile.length() + bytes.length > this.maxSize) {
        close();
        this.currentFile = nextFile();
      }
      if (this.out == null) {
        File dir = this.currentFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
          dir.mkdirs();
        }
        this.out = new FileOutputStream(this.currentFile, true);
      }
      this.out.write(bytes);
      this.out.flush();
    } catch (IOException e) {
      // Logging never fails the caller.
      close();
    }
  }

  /** Closes the open log file; the next line opens it again. */
  public synchronized void close() {
    if (this.out != null) {
      try {
        this.out.close();
      } catch (IOException e) {
        // nothing left to release
      }
      this.out = null;
    }
  }

  private File nextFile() {
    String dir = JsonUtil.getDirectoryName(this.currentFile.getAbsolutePath());
    String name = JsonUtil.getFileNameWithoutExtension(this.path);
    String ext = JsonUtil.getExtension(this.path);
    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    File f = new File(dir, name + "_" + stamp + ext);
    for (int i = 1; f.exists(); i++) {
      f = new File(dir, name + "_" + stamp + "_" + i + ext);
    }
    return f;
  }

  /** Parses sizes such as "10MB", "512KB", "1GB" or a plain byte count; others give the default. */
  static long parseSize(String text) {
    if (JsonUtil.isBlank(text)) {
      return DEFAULT_MAX_SIZE;
    }
    String t = text.trim().toUpperCase(Locale.ENGLISH);
    long unit = 1;
    if (t.endsWith("KB")) {
      unit = 1024L;
    } else if (t.endsWith("MB")) {
      unit = 1024L * 1024;
    } else if (t.endsWith("GB")) {
      unit = 1024L * 1024 * 1024;
    }
    if (unit > 1) {
      t = t.substring(0, t.length() - 2).trim();
    } else if (t.endsWith("B")) {
      t = t.substring(0, t.length() - 1).trim();
    }
    try {
      return Long.parseLong(t) * unit;
    } catch (NumberFormatException e) {
      return DEFAULT_MAX_SIZE;
    }
  }
}
