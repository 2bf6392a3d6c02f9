/*
 * Queued by FileController.onTransfer onto the JavaFX thread, it appends one transfer to the
 * controller's list and then asks for a rebuild.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.modules.fileutils.Transfer;

class AddTransfer implements Runnable {

    final Transfer transfer;
    final FileController controller;

    AddTransfer(FileController controller, Transfer transfer) {
        this.controller = controller;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        controller.transfers.add(transfer);
        controller.refresh();
    }
}
