package com.nabinbhandari.lam.modules.Ronaldo;

import com.nabinbhandari.lam.modules.Peer;

public interface Listener {
    void onConnected(Peer peer);
    void onMessage(Peer peer, String msg);
    void onDisconnected(Peer peer);
    void onReconnected(Peer peer);
}
