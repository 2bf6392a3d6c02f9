package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.modules.Peer;

/**
 * Posted through Platform.runLater so status1 is changed only on the FX thread.
 */
class StatusUpdater implements Runnable {
    final Peer chat;
    final MainController controller;

    StatusUpdater(MainController _controller, Peer _chat) {
        this.controller = _controller;
        this.chat = _chat;
    }

    @Override
    public void run() {
        controller.status1.setText(chat.getStatus());
    }
}
