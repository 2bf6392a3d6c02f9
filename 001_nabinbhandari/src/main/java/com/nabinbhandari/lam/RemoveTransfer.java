/*
 * Queued by FileController.removeTransfer onto the JavaFX thread, it drops one transfer, which
 * changes nothing if it is absent, then asks for a rebuild.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.modules.fileutils.Transfer;

class RemoveTransfer implements Runnable {

    final Transfer transfer;
    final FileController controller;

    RemoveTransfer(FileController controller, Transfer transfer) {
        this.controller = controller;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        controller.transfers.remove(transfer);
        controller.refresh();
    }
}
