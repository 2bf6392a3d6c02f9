/*
 * Tracks the local user's presence and name, and ties each presence change to network work. ONLINE
 * runs a Broadcaster thread that announces the name, OFFLINE closes the chat manager's servers,
 * and leaving OFFLINE starts the manager again. Every change reaches the PresenceListener through
 * updatePresence.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.listeners.PresenceListener;

public class LocalUser {
    private final ChatManager chatManager;
    private final PresenceListener presenceListener;
    private Presence presence;
    private String name;
    private Thread broadcastThread;
    private boolean broadcastFailed;

    public LocalUser(String name, ChatManager chatManager, PresenceListener listener) {
        this.presence = Presence.ONLINE;
        this.broadcastFailed = false;
        this.name = name;
        this.chatManager = chatManager;
        this.presenceListener = listener;
    }

    public void setPresence(Presence presence) {
        // Cleared even when the presence is unchanged, so any call clears an earlier broadcast
        // failure.
        broadcastFailed = false;

        if (this.presence == presence)
            return;

        // The old state is undone before the new one is entered; for example, OFFLINE to ONLINE
        // starts the chat manager, then starts broadcasting.
        if (this.presence == Presence.ONLINE) {
            stopBroadcast();
        } else if (this.presence == Presence.OFFLINE) {
            chatManager.start();
        }

        if (presence == Presence.ONLINE) {
            startBroadcast();
        } else if (presence == Presence.OFFLINE) {
            chatManager.closeServers();
        }
        updatePresence(presence);
    }

    public void setName(String name) {
        this.name = name;
        // The Broadcaster fixes its message when it is built, so a new name needs a new broadcast
        // thread.
        if (presence == Presence.ONLINE) startBroadcast();
    }

    public boolean isBroadcastFailed() {
        return broadcastFailed;
    }

    public Presence getPresence() {
        return presence;
    }

    private void updatePresence(Presence presence) {
        this.presence = presence;
        presenceListener.onPresence(presence);
    }

    /**
     * Runs on the broadcast thread; an online user drops to INVISIBLE because nothing is being
     * announced any more.
     */
    void onBroadcastFailed() {
        broadcastFailed = true;
        if (presence != Presence.OFFLINE)
            updatePresence(Presence.INVISIBLE);
    }

    private void startBroadcast() {
        // Interrupts any earlier broadcast thread before the field is replaced, so the old thread
        // is not left running untracked.
        stopBroadcast();
        broadcastThread = new Thread(new Broadcaster(name, this));
        broadcastThread.start();
    }

    public void stopBroadcast() {
        if (broadcastThread != null && !broadcastThread.isInterrupted())
            broadcastThread.interrupt();
    }
}
