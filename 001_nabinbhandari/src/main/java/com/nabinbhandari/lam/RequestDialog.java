/*
 * Runs on the JavaFX thread, posted by FileController.onRequest, and asks whether to take an
 * incoming file request.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.ui.MessageDialog;
import com.nabinbhandari.lam.modules.fileutils.FileRequest;
import com.nabinbhandari.lam.modules.fileutils.Receiver;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class RequestDialog implements Runnable {

    final Receiver requester;
    final FileRequest request;
    final FileController controller;

    RequestDialog(FileController controller, Receiver requester,
                         FileRequest request) {
        this.controller = controller;
        this.requester = requester;
        this.request = request;
    }

    @Override
    public void run() {
        String accept = "Accept";
        String reject = "Reject";
        // One handler serves both buttons and decides by their label.
        EventHandler<ActionEvent> handler = new RequestButtonHandler(this);
        // The text joins the request's own wording with the sender's name found through the users
        // finder, as in "<request text> from <name>".
        new MessageDialog("Incoming File Request",
                request.getPermissionMessage() + " from " +
                        requester.resolveName(controller.usersFinder))
                .withButton(accept, handler)
                .withButton(reject, handler)
                .show();
    }
}
