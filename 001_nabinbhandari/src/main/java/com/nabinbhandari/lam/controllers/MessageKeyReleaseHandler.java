/*
 * Finishes Enter handling in the message box on key release. Shift+Enter adds a line break, while
 * plain Enter either clears the box or refills it with the message whose send failed.
 */
package com.nabinbhandari.lam.controllers;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class MessageKeyReleaseHandler implements EventHandler<KeyEvent> {
    final MainController controller;

    MessageKeyReleaseHandler(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent e) {
        // The Shift release is checked first, so releasing Shift before Enter makes that Enter
        // count as plain.
        if (e.getCode() == KeyCode.SHIFT) {
            controller.shiftDown = false;
        }
        if (e.getCode() == KeyCode.ENTER) {
            if (controller.shiftDown) {
                controller.messageToBeSent.appendText("\n");
            } else {
                // Restore the text if the last send failed, otherwise clear the stray newline
                if (controller.unsentMessage == null) {
                    controller.messageToBeSent.clear();
                } else {
                    controller.messageToBeSent.setText(controller.unsentMessage);
                    controller.messageToBeSent.positionCaret(Integer.MAX_VALUE);
                }
            }
        }
    }
}
