/*
 * Single no-argument hook, onComplete, that signals when work has finished.
 */
package com.nabinbhandari.lam.modules.listeners;

public interface Callback {
    void onComplete();
}
