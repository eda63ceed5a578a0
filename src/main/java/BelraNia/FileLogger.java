/*
 * Writes log lines to a file whose name can roll over daily, weekly or monthly. Each log call
 * drops messages whose level is above maxLevel, rebuilds the file name from the current date with
 * buildLogFileName and writes through the LoggerFactory logger for that path, so a change of day,
 * week or month moves output to a new file without extra state. close resolves the same current
 * name and closes that logger.
 */
package BelraNia;

import java.io.File;
import java.util.Calendar;

public class FileLogger implements ConnectionLog {
    public static final int ROTATE_NONE = 0;

    public static final int ROTATE_DAILY = 1;

    public static final int ROTATE_WEEKLY = 2;

    public static final int ROTATE_MONTHLY = 3;

    public static final int PERIOD_NONE = ROTATE_NONE;

    public static final int PERIOD_DAILY = ROTATE_DAILY;

    public static final int PERIOD_WEEKLY = ROTATE_WEEKLY;

    public static final int PERIOD_MONTHLY = ROTATE_MONTHLY;

    private String logPath;

    private int rotation;

    private int maxLevel;

    private static String DAILY_PATTERN = "{0}_{1}_{2}_{3}{4}";

    private static String WEEKLY_PATTERN = "{0}_Week_{1}{2}";

    private static String MONTHLY_PATTERN = "{0}_{1}{2}";

    public FileLogger(String logPath, int maxLevel, int rotation) {
        this.logPath = logPath;
        this.maxLevel = maxLevel;
        this.rotation = rotation;
    }

    @Override
    public void log(int level, String category, String message) {
        // Lower levels pass: with maxLevel 2, levels 0 to 2 are written and 3 is dropped.
        if (level <= maxLevel) {
            String currentLogPath = currentLogPath();
            StringBuilder line = new StringBuilder();
            if (!JsonUtil.isNullOrEmpty(category)) {
                // A category appears as a bracketed prefix, as in "[Net] message"; an empty
                // category adds nothing.
                line.append("[").append(category).append("] ");
            }
            line.append(message);
            LoggerFactory logger = LoggerFactory.getLogger(currentLogPath, maxLevel, null);
            if (logger != null) {
                logger.write(level, line.toString(), null, false);
            }
        }
    }

    @Override
    public void logBytes(int level, String category, String message, byte[] bytes) {
        if (level <= maxLevel) {
            // The message and a space precede the hex dump; a null array logs " (N/A)".
            log(level, category, (JsonUtil.isNullOrEmpty(message) ? "" : message + " ") + formatBytes(bytes));
        }
    }

    /**
     * Closes the log file this logger writes to now.
     */
    public void close() {
        String path = currentLogPath();
        // An empty path means no log file is configured, so nothing is closed.
        if (!JsonUtil.isNullOrEmpty(path)) {
            LoggerFactory.getLogger(path, maxLevel, null).close();
        }
    }

    private String currentLogPath() {
        return buildLogFileName(logPath, rotation);
    }

    public static String buildLogFileName(String logPath, int rotation) {
        String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        String logFileName = "";
        // An empty logPath gives an empty name for every rotation.
        if (!JsonUtil.isNullOrEmpty(logPath)) {
            DateTime now = DateTime.now();
            int year = now.getYear();
            int monthInt = now.getMonth();
            // getMonth is used as 1-based here, so 1 selects "Jan".
            String month = months[monthInt - 1];
            int day = now.getDay();
            // Field 3 of Calendar is WEEK_OF_YEAR, taken from the default calendar rather than
            // from now.
            int week = Calendar.getInstance().get(3);
            File file = new File(logPath);
            String filename = "";
            try {
                filename = JsonUtil.getFileNameWithoutExtension(logPath);

            } catch (Exception e) {}
            String prefix = JsonUtil.getDirectoryName(file.getAbsolutePath()) + File.separator + filename;
            String suffix = JsonUtil.getExtension(logPath);

            if (rotation == ROTATE_DAILY) {
                // Daily names put the numeric month into the pattern, while monthly names use the
                // three-letter abbreviation.
                logFileName = JsonUtil.format(DAILY_PATTERN, new String[] { prefix + "", year + "", monthInt + "", day + "", suffix });
            } else if (rotation == ROTATE_WEEKLY) {
                logFileName = JsonUtil.format(WEEKLY_PATTERN, new String[] { prefix, week + "", suffix });
            } else if (rotation == ROTATE_MONTHLY) {
                logFileName = JsonUtil.format(MONTHLY_PATTERN, new String[] { prefix, month, suffix });
            } else if (rotation == ROTATE_NONE) {
                logFileName = logPath;
            } else {
                // Any rotation value outside the four constants falls back to daily naming.
                logFileName = JsonUtil.format(DAILY_PATTERN, new String[] { prefix + "", year + "", monthInt + "", day + "", suffix });
            }
        }
        return logFileName;
    }

    public static String formatBytes(byte[] theBytes) {
        return formatBytesRange(theBytes, 0, theBytes == null ? 0 : theBytes.length);
    }

    public static String formatBytesRange(byte[] theBytes, int offset, int count) {
        if (theBytes == null)
            return " (N/A)";

        StringBuilder result = new StringBuilder();
        for (int i=0; i < count; i++) {
            byte theByte = theBytes[i + offset];
            // %x on a Byte prints its unsigned value left-justified in two columns, so 10 gives
            // "0xa " and -1 gives "0xff".
            result.append(String.format("0x%-2x", theByte));
            if (i+1 < count) {
                result.append(", ");
            }
            // A line separator follows every sixteenth byte, after its comma, so a 20-byte array
            // prints 16 values, a break, then 4 more.
            if ((i+1) % 16 == 0) {
                result.append(JsonUtil.LINE_SEPARATOR);
            }
        }
        return result.toString();
    }

}
