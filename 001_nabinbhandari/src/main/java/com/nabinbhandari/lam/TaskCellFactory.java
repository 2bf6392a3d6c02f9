package com.nabinbhandari.lam;

import com.nabinbhandari.lam.cells.TaskCell;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class TaskCellFactory implements Callback<ListView, ListCell> {

    final ListSetup listSetup;

    TaskCellFactory(ListSetup listSetup) {
        this.listSetup = listSetup;
    }

    /**
     * Makes a new cell on each call, tied to the controller's users finder.
     */
    @Override public ListCell call(ListView listView) {
        return new TaskCell(listSetup.controller.usersFinder);
    }
}
