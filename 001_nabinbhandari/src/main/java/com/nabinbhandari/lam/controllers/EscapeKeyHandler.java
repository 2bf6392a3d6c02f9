/*
 * Closes the change-name dialog on Escape, reaching its window through the controller's mainVBox
 * and that box's scene.
 */
package com.nabinbhandari.lam.controllers;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

class EscapeKeyHandler implements EventHandler<KeyEvent> {
    /**
     * Held only to reach mainVBox, whose scene gives the Stage to close.
     */
    final ChangeNameController controller;

    EscapeKeyHandler(ChangeNameController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent event) {
        // Only Escape closes this dialog's window; every other key is ignored here.
        if (event.getCode().equals(KeyCode.ESCAPE)) {
            ((Stage) controller.mainVBox.getScene().getWindow()).close();
        }
    }
}
