/*
 * Runs a command that writes to both stdout and stderr fifty times, checking that each result
 * holds output from both streams.
 */
package xcrash.core;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class CommandRunnerTest {

    @Test
    public void executeReturnsAllOfStdoutAndStderr() {
        for (int i = 0; i < 50; i++) {
            String msg = CommandRunner.getInstance().execute("ls -d / /no-such-dir").getMessage();
            assertTrue("run " + i + ": " + msg, msg.contains("/\n"));
            assertTrue("run " + i + ": " + msg, msg.contains("No such file or directory"));
        }
    }
}
