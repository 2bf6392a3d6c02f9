package com.nabinbhandari.lam.controllers;

import javafx.collections.FXCollections;

class ClientListUpdater implements Runnable {
    final MainController controller;

    ClientListUpdater(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.updateChatsTab();
        // Shows a copy of chatManager.connections, so later changes appear only after the next run.
        controller.clientsListView.setItems(FXCollections.observableArrayList(controller.chatManager.connections));
        controller.clientsListView.setCellFactory(new ClientCellFactory(this));
    }
}
