package com.nabinbhandari.lam.modules.listeners;

public interface PeerListener {
    void onPeerRemoved(com.nabinbhandari.lam.modules.ChatConnection peer);

    void onPeerAdded(com.nabinbhandari.lam.modules.ChatConnection peer);

    void onPeerUpdated(com.nabinbhandari.lam.modules.ChatConnection peer, String from);

    void onPeerUpdated(com.nabinbhandari.lam.modules.ChatConnection peer);
}
