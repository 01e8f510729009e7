/**
 * Mutable pair of level and message. setEntry lets the log overwrite a slot without allocating,
 * and toString prints it as "[level] message".
 */
public final class LogEntry {
    public LogLevel level;
    public String message;

    public LogEntry(LogLevel level, String message) {
        setEntry(level, message);
    }

    public final void setEntry(LogLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    @Override
    public final String toString() {
        return "[" + this.level + "] " + this.message;
    }
}
