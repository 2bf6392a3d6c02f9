/*
 * Runs on the FX thread to copy the peer's current status text into the status label after a
 * disconnect or reconnect.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.modules.Peer;

class StatusUpdater implements Runnable {
    final Peer chat;
    final MainController controller;

    StatusUpdater(MainController controller, Peer chat) {
        this.controller = controller;
        this.chat = chat;
    }

    @Override
    public void run() {
        controller.status1.setText(chat.getStatus());
    }
}
