/*
 * Checks that, with Slack logging off in the saved config, the shared log utility writes each kind
 * of message to the console. Plain, offline and debug lines go to standard output, and exceptions
 * go to standard error. Both streams are swapped for in-memory ones and restored in finally,
 * before any of the later checks run.
 */
package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityInterface;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogUtilityJobTest {

    @Test
    void logsGoToTheOutputAndSlackStaysOff() throws Exception {
        TestEnvironment.start();
        LogUtilityInterface log = LogUtilityProvider.getInstance();
        assertFalse(UserPrefUtility.getSavedConfig().logToSlack);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        ByteArrayOutputStream capturedErr = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once, which the check right after
        // the first log relies on.
        System.setOut(new PrintStream(captured, true));
        System.setErr(new PrintStream(capturedErr, true));
        try {
            // Without Slack, log prints at once, on the caller's thread.
            log.log("log line");
            // This check runs before any later call, which is what shows the write was not
            // deferred.
            assertTrue(captured.toString().contains("log line\n"), captured::toString);
            log.logOffline("offline line");
            log.logDebug("debug line");
            // A null message prints a fixed warning instead of failing, which the check for
            // "Cannot log" below expects.
            log.logDebug(null);
            log.logException(new IllegalStateException("exception line"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String output = captured.toString();
        assertTrue(output.contains("offline line\n"), output);
        // Debug lines carry a prefix naming the calling class, which here is this test class.
        assertTrue(output.contains("---DEBUG " + getClass().getName() + " - ("), output);
        assertTrue(output.contains("debug line\n"), output);
        assertTrue(output.contains("Cannot log, object is NULL!"), output);
        assertFalse(output.contains("(Slack:"), output);
        assertTrue(capturedErr.toString().contains("java.lang.IllegalStateException: exception line"), capturedErr::toString);
    }
}
