/*
 * Supplies a new ConnectedUserCell for every cell the clients list asks for, passing each cell the
 * MainController reached through the updater that installed this factory.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.lam.cells.ConnectedUserCell;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class ClientCellFactory implements Callback<ListView, ListCell> {
    final ClientListUpdater updater;

    ClientCellFactory(ClientListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public ListCell call(ListView listView) {
        return new ConnectedUserCell(updater.controller);
    }
}
