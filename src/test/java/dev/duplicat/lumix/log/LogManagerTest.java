/*
 * Checks the log manager both through a GAME-mode core and on its own. Messages from the Debug
 * helpers, and lines printed to the log's error output stream, become entries with their levels.
 * The entry list is capped, and level counts drop with the entries the cap evicts. The output
 * stream logs a line only once its newline arrives. The messages helper reduces the entries to
 * their strings, so each test can compare a whole sequence at once.
 */
package dev.duplicat.lumix.log;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.Debug;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The engine's log keeps entries (capped), counts them by level, and takes an output stream line by line. */
class LogManagerTest {

    private static List<String> messages(LogManager log) {
        return log.getLogEntries().stream().map(LogEntry::getMessage).toList();
    }

    @Test
    void gameMessagesAndPrintedLinesReachTheLog() {
        // The Debug calls below use no log argument, yet the first assertion finds their messages
        // in this log, the one owned by the core just built.
        LogManager log = new Core(Core.RunMode.GAME).getLogManager();
        Debug.log("Player spawned");
        Debug.logWarning("Low health");
        Debug.logError("No weapon");
        // Autoflush is on, so each println hands its finished line to the log before the
        // assertions run.
        PrintStream err = new PrintStream(log.getOutputStream(LogType.ERROR), true, StandardCharsets.UTF_8);
        err.println("java.lang.IllegalStateException: boom");
        // The expected message on the assertion line has no leading tab, so the stream trims
        // whitespace from each line it logs.
        err.println("\tat Player.update(Player.java:12)");

        assertEquals(List.of("Player spawned", "Low health", "No weapon", "java.lang.IllegalStateException: boom", "at Player.update(Player.java:12)"), messages(log));
        assertEquals(List.of(LogType.INFO, LogType.WARNING, LogType.ERROR, LogType.ERROR, LogType.ERROR),
                log.getLogEntries().stream().map(LogEntry::getLevel).toList());
        assertEquals(1, log.getLogLevelCount(LogType.INFO));
        assertEquals(1, log.getLogLevelCount(LogType.WARNING));
        assertEquals(3, log.getLogLevelCount(LogType.ERROR));
    }

    @Test
    void keepsTheNewestTenThousandEntries() {
        LogManager log = new LogManager();
        // This loop logs 10,005 entries, with INFO for even i and ERROR for odd i. The cap of
        // 10,000 drops messages 0 to 4. The INFO entries kept are the even numbers 6 to 10004,
        // which is 5,000 of the 5,003 logged, so each count follows eviction and is not a running
        // total.
        for (int i = 0; i < 10_005; i++) {
            log.log(i % 2 == 0 ? LogType.INFO : LogType.ERROR, "message " + i);
        }

        assertEquals(10_000, log.getLogEntries().size());
        assertEquals("message 5", log.getLogEntries().getFirst().getMessage());
        assertEquals("message 10004", log.getLogEntries().getLast().getMessage());
        assertEquals(5_000, log.getLogLevelCount(LogType.INFO));
    }

    @Test
    void outputStreamLogsWholeLinesAndFlushesTheRestOnClose() throws IOException {
        LogManager log = new LogManager();
        OutputStream out = log.getOutputStream(LogType.WARNING);

        // The single 'a' stays buffered. Then "b\n" completes "ab", "  \n" is a blank line that
        // yields no entry, and "c" waits for its newline.
        out.write('a');
        out.write("b\n  \nc".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("ab"), messages(log));
        // The buffered "c" joins "d" to make "cd", and "e\n" is logged on its own. The write of
        // "tail " leaves that text buffered.
        out.write("d\ne\n".getBytes(StandardCharsets.UTF_8));
        out.write("tail ".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("ab", "cd", "e"), messages(log));
        // The first close flushes "tail " as "tail". The second close adds nothing, so the WARNING
        // count stays at 4.
        out.close();
        out.close();

        assertEquals(List.of("ab", "cd", "e", "tail"), messages(log));
        assertEquals(4, log.getLogLevelCount(LogType.WARNING));
    }
}
