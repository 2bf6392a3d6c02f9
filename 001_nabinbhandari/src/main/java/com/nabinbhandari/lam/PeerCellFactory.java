package com.nabinbhandari.lam;

import com.nabinbhandari.lam.cells.TaskCell;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class PeerCellFactory implements Callback<ListView, ListCell> {

    final ListSetup listSetup;

    PeerCellFactory(ListSetup listSetup) {
        this.listSetup = listSetup;
    }

    /**
     * Makes a new cell on each call, tied to the controller's current peer.
     */
    @Override public ListCell call(ListView listView) {
        return new TaskCell(listSetup.controller.peer);
    }
}
