/*
 * Creates a new VisibleUserCell for every cell the online-users list asks for; OnlineUsersUpdater
 * installs it each time it refreshes the list.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.cells.VisibleUserCell;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class OnlineUserCellFactory implements Callback<ListView, ListCell> {
    final OnlineUsersUpdater updater;

    OnlineUserCellFactory(OnlineUsersUpdater updater) {
        this.updater = updater;
    }

    @Override
    public ListCell call(ListView listView) {
        return new VisibleUserCell();
    }
}
