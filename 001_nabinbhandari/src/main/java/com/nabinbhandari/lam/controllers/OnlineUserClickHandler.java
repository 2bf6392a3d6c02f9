/*
 * Connects to the user selected in the online-users list on any click; a null selection is passed
 * on and dropped by the null check in connectTo.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.modules.User;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class OnlineUserClickHandler implements EventHandler<MouseEvent> {
    final MainController controller;

    OnlineUserClickHandler(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(MouseEvent e) {
        controller.connectTo((User) controller.onlineUsersListView.getSelectionModel().getSelectedItem());
    }
}
