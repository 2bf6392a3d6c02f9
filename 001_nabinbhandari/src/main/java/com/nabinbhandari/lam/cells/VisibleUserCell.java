/*
 * Renders each discovered user as a row from visible_user_cell.fxml with the user's name, IP
 * address and a send-file button. The raw updateItem override casts items to User and passes them
 * to updateUser, which loads a fresh row on each update.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.modules.User;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public class VisibleUserCell extends ListCell {
    protected void updateUser(User item, boolean empty) {
        super.updateItem(item, empty);
        // Cleared first because cells are reused; an empty cell or a failed FXML load leaves the
        // row blank.
        setText(null);
        setGraphic(null);
        if (empty == false && item != null) {
            try {
                URL url = getClass().getResource
                        ("visible_user_cell.fxml");

                FXMLLoader loader = new FXMLLoader(url);
                Parent anchorPane = loader.load();

                Label nameLabel = (Label) anchorPane
                        .lookup("#nameLabel");
                Label ipAddressLabel = (Label) anchorPane
                        .lookup("#ipAddressLabel");
                nameLabel.setText(item.toString());
                ipAddressLabel.setText(item.ipAddress);
                Button sendFileButton = (Button) anchorPane
                        .lookup("#sendFileButton");
                // The handler keeps this cell so the click can find the window the list is shown
                // in.
                sendFileButton.setOnAction(new SendFileHandler(this, item));


                setGraphic(anchorPane);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateItem(Object item, boolean empty) {
        updateUser((User) item, empty);
    }
}
