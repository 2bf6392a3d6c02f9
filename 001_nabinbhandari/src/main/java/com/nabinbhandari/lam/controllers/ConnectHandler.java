/*
 * Reads the IP address typed in the connect dialog and looks up a display name for it in the user
 * directory. It then asks MainController to connect to a new User with that name and address.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.ui.MessageDialog;
import com.nabinbhandari.lam.modules.User;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class ConnectHandler implements EventHandler {
    final TextField field;
    final MessageDialog dialog;
    final MainController controller;

    ConnectHandler(MainController controller, TextField field, MessageDialog dialog) {
        this.controller = controller;
        this.field = field;
        this.dialog = dialog;
    }

    @Override
    public void handle(Event e) {
        // Shared by the dialog button and the field; key events only act on Enter
        if (e instanceof KeyEvent) {
            if (((KeyEvent) e).getCode() != KeyCode.ENTER) {
                return;
            }
        }
        String ip = field.getText().trim();
        String name = controller.userDirectory.getUserName(ip);
        User user = new User(name, ip);
        controller.connectTo(user);
        // The dialog closes whether or not the connection succeeded; a failure shows up only as
        // the toast from connectTo.
        dialog.close();
    }
}
