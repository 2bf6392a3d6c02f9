/*
 * Builds a titled JavaFX dialog with text, optional content and labelled buttons, each with its
 * own handler; the with methods return the dialog for chaining.
 */
package com.nabinbhandari.ui;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * A dialog for simple alert and information messages.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(String title, String message) {
        setTitle(title);
        setContentText(message);
    }

    public MessageDialog withContent(Node node) {
        getDialogPane().setContent(node);
        return this;
    }

    public MessageDialog withButton(String label, EventHandler handler) {
        ButtonType buttonType = new ButtonType(label);
        getDialogPane().getButtonTypes().add(buttonType);
        // The pane makes the button only once its type is added, so the lookup must follow the
        // add.
        Button b = (Button) getDialogPane().lookupButton(buttonType);
        b.setOnAction(handler);
        return this;
    }
}
