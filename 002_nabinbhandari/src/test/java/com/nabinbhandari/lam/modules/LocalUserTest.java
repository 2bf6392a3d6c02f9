package com.nabinbhandari.lam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LocalUserTest {

    static boolean inUse(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @Test
    public void presenceTransitionsStartAndStopTheServers() throws Exception {
        ChatManager host = new ChatManager(null, null, new File("."));
        List<Presence> seen = new CopyOnWriteArrayList<>();
        LocalUser user = new LocalUser("me", host, seen::add);
        try {
            user.setPresence(Presence.OFFLINE);
            user.setPresence(Presence.OFFLINE);
            user.setPresence(Presence.INVISIBLE);
            for (int i = 0; i < 50 && !inUse(4444); i++) Thread.sleep(50);
            assertTrue(inUse(4444));
            user.setPresence(Presence.OFFLINE);
            Thread.sleep(200);
            assertFalse(inUse(4444));
            assertEquals(List.of(Presence.OFFLINE, Presence.INVISIBLE, Presence.OFFLINE), seen);
            user.onBroadcastFailed();
            assertEquals(Presence.OFFLINE, user.getPresence());
            assertTrue(user.isBroadcastFailed());
        } finally {
            host.closeServers();
        }
    }
}
