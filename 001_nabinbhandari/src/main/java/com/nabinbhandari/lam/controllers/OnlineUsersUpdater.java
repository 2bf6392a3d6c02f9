package com.nabinbhandari.lam.controllers;

import javafx.collections.FXCollections;

class OnlineUsersUpdater implements Runnable {
    final MainController controller;

    OnlineUsersUpdater(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Shows a copy of userDirectory.users, a snapshot until the next run.
        controller.onlineUsersListView.setItems(FXCollections.observableArrayList(controller.userDirectory.users));
        controller.onlineUsersListView.setCellFactory(new OnlineUserCellFactory(this));
    }
}
