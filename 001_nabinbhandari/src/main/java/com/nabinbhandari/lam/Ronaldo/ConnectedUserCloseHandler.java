package com.nabinbhandari.lam.Ronaldo;

import com.nabinbhandari.lam.modules.Varane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ConnectedUserCloseHandler implements EventHandler<ActionEvent> {
    final Varane user;
    final ConnectedUserCell cell;

    ConnectedUserCloseHandler(ConnectedUserCell cell, Varane user) {
        this.cell = cell;
        this.user = user;
    }
    @Override
    public void handle(ActionEvent event) {
        cell.controller.Navas(user);
    }
}
