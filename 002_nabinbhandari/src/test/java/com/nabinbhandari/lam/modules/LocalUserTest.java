/*
 * Drives a LocalUser through presence changes against a real ChatManager. It checks that a
 * non-offline presence brings up the server on port 4444, that offline takes it down, and which
 * changes reach the listener. It then checks that a broadcast failure forces offline, and that a
 * name change while offline starts no Broadcaster thread. The servers are closed at the end so the
 * port is free for other tests.
 */
package com.nabinbhandari.lam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nabinbhandari.lam.android.MainActivityTest;

import org.junit.Test;

public class LocalUserTest {

    @Test
    public void presenceTransitionsStartAndStopTheServers() throws Exception {
        ChatManager host = new ChatManager(null, null, new File("."));
        List<Presence> seen = new CopyOnWriteArrayList<>();
        // Every presence change reported to the listener is collected in seen, a thread-safe list
        // because reports may come from other threads.
        LocalUser user = new LocalUser("me", host, seen::add);
        try {
            user.setPresence(Presence.OFFLINE);
            // The repeated OFFLINE is left out of the expected list below, so a change to the same
            // presence must not be reported.
            user.setPresence(Presence.OFFLINE);
            user.setPresence(Presence.INVISIBLE);
            // The server starts asynchronously, so the port is polled every 50 ms for up to about
            // 2.5 s.
            for (int i = 0; i < 50 && !MainActivityTest.inUse(4444); i++) Thread.sleep(50);
            assertTrue(MainActivityTest.inUse(4444));
            user.setPresence(Presence.OFFLINE);
            Thread.sleep(200);
            assertFalse(MainActivityTest.inUse(4444));
            assertEquals(List.of(Presence.OFFLINE, Presence.INVISIBLE, Presence.OFFLINE), seen);
            user.onBroadcastFailed();
            assertEquals(Presence.OFFLINE, user.getPresence());
            assertTrue(user.isBroadcastFailed());

            // A new name is not broadcast while offline: no broadcast runs, and none fails.
            user.setPresence(Presence.OFFLINE);
            user.setName("you");
            Thread.sleep(300);
            assertFalse(user.isBroadcastFailed());
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    assertFalse(frame.getClassName().equals(Broadcaster.class.getName()));
        } finally {
            // Runs even after a failed assertion, so port 4444 is not left listening for the next
            // test.
            host.closeServers();
        }
    }
}
