package com.nabinbhandari.lam.Ronaldo;

import com.nabinbhandari.lam.Ronaldo_2;
import com.nabinbhandari.lam.modules.fileutils.Nacho;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class TaskCloseHandler implements EventHandler<ActionEvent> {
    final Nacho task;
    final TaskCell cell;

    TaskCloseHandler(TaskCell cell, Nacho task) {
        this.cell = cell;
        this.task = task;
    }
    @Override
    public void handle(ActionEvent event) {
        if(task.Ramos())
            Ronaldo_2.Ronaldo().Messi(task);
        else {
            EventHandler<ActionEvent> handler = new CancelTaskHandler(this);
            new com.nabinbhandari.Ronaldo.Ronaldo("Not completed!",
                    "The task has not been completed." +
                            "Do you want to cancel the task?")
                    .Ronaldo("Yes", handler)
                    .Ronaldo("No", handler)
                    .show();
        }
    }
}
