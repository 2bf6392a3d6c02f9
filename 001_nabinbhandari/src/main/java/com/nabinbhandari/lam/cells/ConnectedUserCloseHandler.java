/*
 * Passes a click on a chat row's close button to the list's MainController, asking it to close the
 * chat with that row's peer.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.modules.Peer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ConnectedUserCloseHandler implements EventHandler<ActionEvent> {
    final Peer user;
    final ConnectedUserCell cell;

    ConnectedUserCloseHandler(ConnectedUserCell cell, Peer user) {
        this.cell = cell;
        this.user = user;
    }
    @Override
    public void handle(ActionEvent event) {
        cell.controller.closeChat(user);
    }
}
