/*
 * Handles the close button of a transfer row: a finished transfer is removed at once, while an
 * unfinished one first raises a Yes/No prompt.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.ui.MessageDialog;
import com.nabinbhandari.lam.FileController;
import com.nabinbhandari.lam.modules.fileutils.Transfer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class TaskCloseHandler implements EventHandler<ActionEvent> {
    final Transfer task;
    final TaskCell cell;

    TaskCloseHandler(TaskCell cell, Transfer task) {
        this.cell = cell;
        this.task = task;
    }
    @Override
    public void handle(ActionEvent event) {
        if(task.isFinished())
            FileController.getInstance().removeTransfer(task);
        else {
            // One handler serves both buttons; CancelTaskHandler reads the clicked button's text,
            // so only Yes cancels and No leaves the task running.
            EventHandler<ActionEvent> handler = new CancelTaskHandler(this);
            new MessageDialog("Not completed!",
                    "The task has not been completed." +
                            "Do you want to cancel the task?")
                    .withButton("Yes", handler)
                    .withButton("No", handler)
                    .show();
        }
    }
}
