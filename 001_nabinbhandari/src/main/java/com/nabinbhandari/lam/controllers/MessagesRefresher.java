/*
 * Runs on the FX thread to redraw the log when the peer that got a message is still the open chat;
 * otherwise it does nothing.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.modules.Peer;

class MessagesRefresher implements Runnable {
    final Peer chat;
    final MainController controller;

    MessagesRefresher(MainController controller, Peer chat) {
        this.controller = controller;
        this.chat = chat;
    }

    @Override
    public void run() {
        if (controller.currentChat == chat) {
            controller.showMessages();
        }
    }
}
