/*
 * Opens each newly selected transfer on its own thread, so the desktop launch does not block the
 * JavaFX thread.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.modules.fileutils.Transfer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class SelectionListener implements ChangeListener<Transfer> {

    final FileController controller;

    SelectionListener(FileController controller) {
        this.controller = controller;
    }

    @Override public void changed(ObservableValue<? extends Transfer> ov, Transfer old, Transfer transfer) {
        // A null value, as when ListSetup clears the selection, is ignored.
        if (transfer != null)
            new Thread(new OpenTransfer(this, transfer)).start();
    }
}
