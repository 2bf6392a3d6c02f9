package com.nabinbhandari.lam.modules.Ronaldo;

public interface PeerListener {
    void onPeerRemoved(com.nabinbhandari.lam.modules.Neymar peer);

    void onPeerAdded(com.nabinbhandari.lam.modules.Neymar peer);

    void onPeerUpdated(com.nabinbhandari.lam.modules.Neymar peer, String from);

    void onPeerUpdated(com.nabinbhandari.lam.modules.Neymar peer);
}
