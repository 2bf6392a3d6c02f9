/*
 * Tracks Shift presses in the message box and sends the message when Enter is pressed without
 * Shift, sharing shiftDown with MessageKeyReleaseHandler.
 */
package com.nabinbhandari.lam.controllers;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class MessageKeyPressHandler implements EventHandler<KeyEvent> {
    final MainController controller;

    MessageKeyPressHandler(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent e) {
        if (e.getCode() == KeyCode.SHIFT) {
            controller.shiftDown = true;
        }
        // Plain Enter sends; Shift+Enter is handled on release as a line break
        if (e.getCode() == KeyCode.ENTER) {
            // shiftDown is reset only when Shift is released, so it tells whether Shift is being
            // held right now.
            if (!controller.shiftDown) {
                controller.sendMessage();
            }
        }
    }
}
