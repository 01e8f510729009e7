/**
 * One buffered record. setEntry lets Log reuse the object when overwriting.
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
        System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        // Same "[LEVEL] message" shape as the console output.
        return new StringBuffer().append("[").append(this.level).append("] ").append(this.message).toString();
    }
}
