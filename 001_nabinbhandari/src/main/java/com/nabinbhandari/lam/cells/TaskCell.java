/*
 * Renders each transfer in a list as a row from task_cell.fxml showing the other party and file
 * name, status, size, speed, a progress bar and a close button. The raw updateItem override casts
 * items to Transfer and passes them to updateTask, which loads a fresh row on each call.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.modules.UsersFinder;
import com.nabinbhandari.lam.modules.fileutils.Transfer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;

public class TaskCell extends ListCell {
    /**
     * Used only to turn the transfer's peer into a display name through resolveName.
     */
    private final UsersFinder usersFinder;

    public TaskCell(UsersFinder usersFinder) {
        this.usersFinder = usersFinder;
    }

    protected void updateTask(Transfer item, boolean empty) {
        super.updateItem(item, empty);
        // Cleared first so a reused cell that becomes empty, or fails to load its FXML, shows
        // nothing rather than an old transfer.
        setText(null);
        setGraphic(null);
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
                nameLabel.setText(item.resolveName(usersFinder) + " - " +
                        item.getDisplayName());
                statusLabel.setText(item.getStatusText());
                fractionLabel.setText(item.getSizeText());
                throughputLabel.setText(item.getSpeedText());
                // ProgressBar takes a fraction from 0 to 1, so a progress of 45 percent becomes
                // 0.45.
                progressBar.setProgress(item.getProgressPercent() / 100d);
                Button closeButton = (Button) anchorPane
                        .lookup("#closeButton");
                // Each rebuild makes a new close handler bound to this cell and the current
                // transfer.
                closeButton.setOnAction(new TaskCloseHandler(this, item));

                setGraphic(anchorPane);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateItem(Object item, boolean empty) {
        updateTask((Transfer) item, empty);
    }
}
