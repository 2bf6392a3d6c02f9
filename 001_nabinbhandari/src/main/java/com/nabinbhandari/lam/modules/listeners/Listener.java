/*
 * Receives peer events for connection, incoming message text, disconnection and reconnection, each
 * with the Peer involved.
 */
package com.nabinbhandari.lam.modules.listeners;

import com.nabinbhandari.lam.modules.Peer;

public interface Listener {
    void onConnected(Peer peer);
    void onMessage(Peer peer, String msg);
    void onDisconnected(Peer peer);
    void onReconnected(Peer peer);
}
