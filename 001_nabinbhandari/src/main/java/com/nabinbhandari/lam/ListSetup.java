package com.nabinbhandari.lam;

class ListSetup implements Runnable {

    final FileController controller;

    ListSetup(FileController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Resets items, selection and cell factory, so every cell is rebuilt with the current
        // users finder.
        controller.listView.setItems(controller.transfers);
        controller.listView.getSelectionModel().clearSelection();
        controller.listView.setCellFactory(new TaskCellFactory(this));
    }
}
