/*
 * Immutable log record of a level, a message and its creation time in epoch milliseconds, captured
 * in the constructor.
 */
package dev.duplicat.lumix.log;

public class LogEntry {

    private final LogType level;
    private final String message;
    private final long timestamp;

    public LogEntry(LogType level, String message) {
        this.level = level;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
    }

    public LogType getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
