/*
 * Checks which presence changes reach the listener, how hide() interacts with them, and that a
 * rename while offline starts no broadcast.
 */
package com.nabinbhandari.lam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nabinbhandari.lam.Main;
import com.nabinbhandari.lam.modules.security.Codecs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class UserPresenceTest {

    @Test
    public void transitionsReachTheListenerAndHideKeepsOffline() throws Exception {
        // The codec is set to Main before any presence work.
        Codecs.setCodec(new Main());
        List<Presence> seen = new CopyOnWriteArrayList<>();
        UserPresence presence = new UserPresence("me", new ChatManager(null, null, new File(".")), seen::add);
        // The second INVISIBLE is the same as the current state, and the expected list shows it is
        // not passed on.
        presence.setPresence(Presence.INVISIBLE);
        presence.setPresence(Presence.INVISIBLE);
        presence.setPresence(Presence.OFFLINE);
        presence.hide();
        assertEquals(Presence.OFFLINE, presence.getPresence());
        assertTrue(presence.isHidden());
        assertEquals(List.of(Presence.INVISIBLE, Presence.OFFLINE), seen);
        // Setting OFFLINE again, with no change of state, still clears the hidden flag.
        presence.setPresence(Presence.OFFLINE);
        assertEquals(false, presence.isHidden());

        // A new name is not broadcast while offline: no broadcast runs, and none fails and hides.
        presence.setName("you");
        Thread.sleep(300);
        assertFalse(presence.isHidden());
        // Scans the stack of every live thread for a BroadcastTask frame 300 ms after the rename.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                assertFalse(frame.getClassName().equals(BroadcastTask.class.getName()));
    }
}
