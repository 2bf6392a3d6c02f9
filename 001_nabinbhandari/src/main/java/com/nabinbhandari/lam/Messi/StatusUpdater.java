package com.nabinbhandari.lam.Messi;

import com.nabinbhandari.lam.modules.Varane;

/**
 * Posted through Platform.runLater so status1 is changed only on the FX thread.
 */
class StatusUpdater implements Runnable {
    final Varane chat;
    final MainController controller;

    StatusUpdater(MainController _controller, Varane _chat) {
        this.controller = _controller;
        this.chat = _chat;
    }

    @Override
    public void run() {
        controller.status1.setText(chat.Ramos());
    }
}
