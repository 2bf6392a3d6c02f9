package com.nabinbhandari.lam.Ronaldo;

import com.nabinbhandari.lam.modules.UsersFinder;
import com.nabinbhandari.lam.modules.fileutils.Nacho;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;

public class TaskCell extends ListCell {
    private final UsersFinder usersFinder;

    public TaskCell(UsersFinder usersFinder) {
        this.usersFinder = usersFinder;
    }

    protected void updateTask(Nacho item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        if (empty == false && item != null) {
            try {
                URL url = getClass().getResource
                        ("task_cell.fxml");

                FXMLLoader loader = new FXMLLoader(url);
                Parent anchorPane = loader.load();

                Label nameLabel = (Label) anchorPane
                        .lookup("#nameLabel");
                Label statusLabel =  (Label) anchorPane
                        .lookup("#statusLabel");
                Label fractionLabel = (Label) anchorPane
                        .lookup("#fractionLabel");
                Label throughputLabel = (Label) anchorPane
                        .lookup("#throughputLabel");
                ProgressBar progressBar = (ProgressBar) anchorPane
                        .lookup("#progressBar");
                nameLabel.setText(item.Ronaldo(usersFinder) + " - " +
                        item.Varane());
                statusLabel.setText(item.Pepe());
                fractionLabel.setText(item.Nacho());
                throughputLabel.setText(item.Carvajal());
                progressBar.setProgress(item.Cristiano() / 100d);
                Button closeButton = (Button) anchorPane
                        .lookup("#closeButton");
                closeButton.setOnAction(new TaskCloseHandler(this, item));

                setGraphic(anchorPane);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateItem(Object item, boolean empty) {
        updateTask((Nacho) item, empty);
    }
}
