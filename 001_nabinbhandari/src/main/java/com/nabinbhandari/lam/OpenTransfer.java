/*
 * Opens a selected transfer's file in the desktop's default application off the JavaFX thread,
 * then refreshes so the selection clears.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.modules.fileutils.Transfer;

import java.awt.Desktop;

class OpenTransfer implements Runnable {

    final Transfer transfer;
    final SelectionListener listener;

    OpenTransfer(SelectionListener listener, Transfer transfer) {
        this.listener = listener;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        // Any failure, an unsupported desktop included, is only printed, and the refresh still
        // runs.
        try {
            Desktop.getDesktop().open(transfer.getFile(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.controller.refresh();
    }
}
