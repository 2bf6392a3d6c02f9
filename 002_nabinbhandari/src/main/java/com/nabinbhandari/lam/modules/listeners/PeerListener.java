/*
 * Receives notice of chat peers being added, removed or updated, with or without a message.
 */
package com.nabinbhandari.lam.modules.listeners;

import com.nabinbhandari.lam.modules.ChatConnection;

public interface PeerListener {
    void onPeerRemoved(ChatConnection peer);

    void onPeerAdded(ChatConnection peer);

    void onPeerUpdated(ChatConnection peer, String message);

    void onPeerUpdated(ChatConnection peer);
}
