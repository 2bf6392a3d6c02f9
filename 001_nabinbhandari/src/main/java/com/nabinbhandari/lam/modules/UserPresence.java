/*
 * Tracks whether this user is online, invisible or offline and keeps side threads in step. Online
 * runs a BroadcastTask thread with the current name, offline stops the ChatManager servers, and
 * leaving offline restarts them. Every change is reported to the presence listener.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.listeners.PresenceListener;

/**
 * Handles the online/invisible/offline presence of the user.
 */
public class UserPresence {
    private Presence presence = Presence.ONLINE;
    private final ChatManager chatManager;
    private final PresenceListener presenceListener;
    private String name;
    /**
     * Set by hide and cleared by any setPresence call.
     */
    private boolean hidden = false;
    private Thread thread;

    public UserPresence(String name, ChatManager chatManager,
                        PresenceListener presenceListener) {
        this.name = name;
        this.chatManager = chatManager;
        this.presenceListener = presenceListener;
    }

    public void setPresence(Presence presence) {
        hidden = false;
        // Setting the current presence again only clears the hidden flag.
        if (this.presence == presence)
            return;
        if (this.presence == Presence.ONLINE)
            stopThread();
        else if (this.presence == Presence.OFFLINE)
            chatManager.start();

        if (presence == Presence.ONLINE)
            startThread();
        else if (presence == Presence.OFFLINE)
            chatManager.stop();
        applyPresence(presence);
    }

    public void setName(String name) {
        this.name = name;
        // A new name restarts the broadcast thread so it carries the new name; while not online,
        // nothing is started.
        if (presence == Presence.ONLINE) startThread();
    }

    public boolean isHidden() {
        return hidden;
    }

    public Presence getPresence() {
        return presence;
    }

    private void applyPresence(Presence presence) {
        this.presence = presence;
        presenceListener.onPresence(presence);
    }

    void hide() {
        hidden = true;
        // An offline user stays offline; otherwise hiding switches to invisible.
        if(presence != Presence.OFFLINE)
            applyPresence(Presence.INVISIBLE);
    }

    private void startThread() {
        stopThread();
        thread = new Thread(new BroadcastTask(name, this));
        thread.start();
    }

    // stops the active thread if running.
    public void stopThread() {
        if (thread != null && !thread.isInterrupted())
            thread.interrupt();
    }
}
