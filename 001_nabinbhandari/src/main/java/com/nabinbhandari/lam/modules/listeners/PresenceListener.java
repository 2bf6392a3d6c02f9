/*
 * Receives each reported Presence through its single method.
 */
package com.nabinbhandari.lam.modules.listeners;

import com.nabinbhandari.lam.modules.Presence;

public interface PresenceListener {
    void onPresence(Presence presence);
}
