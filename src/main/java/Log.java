/**
 * Static logger that prints each accepted message to standard error and keeps the newest 25 as
 * LogEntry objects in a ring buffer. The static initializer sets up the buffer before any call.
 */
public final class Log {
    private static int head;
    private static int tail;
    private static LogEntry[] entries;
    private static LogLevel level = LogLevel.INFO;

    static {
        initBuffer();
    }

    public static LogLevel getLevel() {
        return level;
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    public static void logInfo(String message) {
        // Writes at DEBUG only when the current level's number is at or below DEBUG's.
        if (level.level <= LogLevel.DEBUG.level) {
            writeEntry(message, LogLevel.DEBUG, null);
        }
    }

    private static synchronized void writeEntry(String message, LogLevel entryLevel, Throwable cause) {
        String content;
        if (message == null) {
            content = "";
        } else {
            content = message;
        }
        String fullMessage;
        if (cause != null) {
            fullMessage = content + "\n" + cause;
        } else {
            fullMessage = content;
        }
        System.err.print("[");
        System.err.print(entryLevel);
        System.err.print("] ");
        System.err.println(content);
        if (cause != null) {
            cause.printStackTrace();
        }
        // Ring buffer of the last 25 entries; when full, the oldest entry is overwritten.
        tail = (tail + 1) % 25;
        // tail catching up with head means all 25 slots are taken, so the oldest entry is reused
        // in place and head moves on to the next oldest.
        if (tail == head) {
            entries[tail].setEntry(entryLevel, fullMessage);
            head = (head + 1) % 25;
            return;
        }
        entries[tail] = new LogEntry(entryLevel, fullMessage);
        // head is -1 only before the first entry: the first call moves tail from -1 to 0 and head
        // to 0.
        if (head < 0) {
            head = 0;
        }
    }

    public static void logInfoWithCause(String message, Throwable cause) {
        if (level.level <= LogLevel.DEBUG.level) {
            writeEntry(message, LogLevel.DEBUG, cause);
        }
    }

    /**
     * -1 in both indexes marks an empty buffer.
     */
    private static synchronized void initBuffer() {
        head = -1;
        tail = -1;
        entries = new LogEntry[25];
    }

    public static void logWarnWithCause(String message, Throwable cause) {
        // Writes at ERROR only when the current level's number is at or below ERROR's.
        if (level.level <= LogLevel.ERROR.level) {
            writeEntry(message, LogLevel.ERROR, cause);
        }
    }
}
