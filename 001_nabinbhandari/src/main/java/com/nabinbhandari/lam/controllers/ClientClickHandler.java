/*
 * Opens the chat for the peer selected in the clients list when the list is clicked. A click that
 * leaves nothing selected is ignored, so currentChat stays unchanged.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.modules.Peer;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ClientClickHandler implements EventHandler<MouseEvent> {
    final MainController controller;

    ClientClickHandler(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(MouseEvent event) {
        Peer selected = (Peer) controller.clientsListView.getSelectionModel().getSelectedItem();
        if (selected != null) {
            controller.selectChat(selected);
        }
    }
}
