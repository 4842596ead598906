/*
 * Keeps an in-memory list of leveled log entries capped at 10000, dropping the oldest first, and
 * can count entries by level. getOutputStream turns anything written as bytes into entries. The
 * bytes collect in a per-stream buffer, each completed line becomes one entry at the stream's
 * level, and close flushes any trailing partial line.
 */
package dev.duplicat.lumix.log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LogManager {

    private final List<LogEntry> logEntries = new ArrayList<>();
    private static final int MAX_ENTRIES = 10000;

    public void log(LogType level, String message) {
        logEntries.add(new LogEntry(level, message));
        // Checking after the add keeps the size at 10000 at most; the 10001st entry evicts the
        // oldest.
        if (logEntries.size() > MAX_ENTRIES) {
            logEntries.removeFirst();
        }
    }

    public int getLogLevelCount(LogType level) {
        int count = 0;
        for (LogEntry entry : logEntries) {
            if (entry.getLevel() == level) {
                count++;
            }
        }
        return count;
    }

    public OutputStream getOutputStream(LogType level) {
        return new OutputStream() {

            private final StringBuilder builder = new StringBuilder();

            @Override
            public void write(int b) throws IOException {
                // Feed to the write(byte[] b, int off, int len) method as a single byte array
                this.write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte @NotNull [] b, int off, int len) throws IOException {
                // Keep the raw bytes (one char each) until a whole line is decoded, so no character is split
                builder.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
                int newlineIndex;
                // Loops so that one write holding several lines logs each of them; writing a,
                // newline, b, newline, c logs a and b and keeps c buffered.
                while ((newlineIndex = builder.indexOf("\n")) != -1) {
                    // Each ISO-8859-1 char maps back to its original byte, so decoding the whole
                    // line with the default charset rejoins multi-byte characters split across
                    // writes; trim also drops a trailing carriage return.
                    String line = new String(builder.substring(0, newlineIndex).getBytes(StandardCharsets.ISO_8859_1)).trim();
                    if (!line.isEmpty()) {
                        LogManager.this.log(level, line);
                    }
                    builder.delete(0, newlineIndex + 1);
                }
            }

            @Override
            public void close() {
                String remaining = new String(builder.toString().getBytes(StandardCharsets.ISO_8859_1)).trim();
                if (!remaining.isEmpty()) {
                    LogManager.this.log(level, remaining);
                }
                builder.setLength(0);
            }
        };
    }

    /**
     * Returns the live list, so callers see later entries and are affected by clear.
     */
    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    public void clear() {
        logEntries.clear();
    }
}
