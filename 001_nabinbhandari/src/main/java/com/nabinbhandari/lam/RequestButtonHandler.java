/*
 * Handles both buttons of an incoming file request, telling them apart by label; Accept takes the
 * files only when the save folder is ready.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.ui.Toast;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

class RequestButtonHandler implements EventHandler<ActionEvent> {

    final RequestDialog dialog;

    RequestButtonHandler(RequestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle(ActionEvent event) {
        if (!(event.getSource() instanceof Button))
            return;
        // The label must equal RequestDialog's "Accept" exactly, and any other text counts as a
        // reject.
        if (((Button) event.getSource()).getText().equals("Accept")) {
            if (dialog.controller.ensureSaveFolder())
                dialog.requester.accept(dialog.request);
            else {
                // When the save folder cannot be made, the request is rejected and removed as if
                // the user had refused.
                dialog.requester.reject();
                dialog.controller.transfers.remove(dialog.requester);
                dialog.controller.refresh();
                new Toast(dialog.controller.listView, "Cannot write file.", 3000);
            }
        } else {
            dialog.requester.reject();
            dialog.controller.transfers.remove(dialog.requester);
            dialog.controller.refresh();
        }
    }
}
