package com.nabinbhandari.lam.modules.Ronaldo;

import com.nabinbhandari.lam.modules.Presence;

public interface PresenceListener {
    void onPresence(Presence presence);
}
