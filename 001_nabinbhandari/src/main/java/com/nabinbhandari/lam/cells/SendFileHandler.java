/*
 * Starts sending files to a visible user when the row's send button is clicked, passing the window
 * that holds the cell, so the cell must be in a scene at click time.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.FileController;
import com.nabinbhandari.lam.modules.User;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class SendFileHandler implements EventHandler<ActionEvent> {
    final User user;
    final VisibleUserCell cell;

    SendFileHandler(VisibleUserCell cell, User user) {
        this.cell = cell;
        this.user = user;
    }
    @Override
    public void handle(ActionEvent event) {
        FileController.getInstance().sendFiles(user,
                cell.getScene().getWindow());
    }
}
