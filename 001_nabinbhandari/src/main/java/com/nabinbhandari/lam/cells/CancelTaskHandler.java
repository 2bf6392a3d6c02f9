/*
 * Shared by the Yes and No buttons of the cancel prompt, it tells them apart by button text. Only
 * a button reading "yes", in any case, closes the transfer's socket and then drops the transfer
 * from the transfer list.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.FileController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

class CancelTaskHandler implements EventHandler<ActionEvent> {
    final TaskCloseHandler closeHandler;

    CancelTaskHandler(TaskCloseHandler closeHandler) {
        this.closeHandler = closeHandler;
    }

    @Override
    public void handle(ActionEvent event) {
        if(event.getSource() instanceof Button
                && ((Button) event.getSource()).getText()
                .equalsIgnoreCase("yes")){
            closeHandler.task.closeSocket();
            FileController.getInstance().removeTransfer
                    (closeHandler.task);
        }
    }
}
