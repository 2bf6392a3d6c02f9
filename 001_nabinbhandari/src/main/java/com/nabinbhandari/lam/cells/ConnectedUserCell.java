/*
 * Renders each entry of a chat list as a row built from connected_user_cell.fxml, showing the
 * peer's name with any unread count, its address and port, a connection indicator and a close
 * button. The raw updateItem override casts every item to Peer and hands it to updateUser, which
 * loads a fresh row on every update.
 */
package com.nabinbhandari.lam.cells;

import com.nabinbhandari.lam.controllers.MainController;
import com.nabinbhandari.lam.modules.Peer;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class ConnectedUserCell extends ListCell {
    final MainController controller;

    public ConnectedUserCell(MainController controller) {
        this.controller = controller;
    }

    protected void updateUser(Peer item, boolean empty) {
        super.updateItem(item, empty);
        // Text and graphic are cleared first because cells are reused. An empty cell, or one whose
        // FXML fails to load, ends with no graphic instead of showing an earlier peer's row.
        setText(null);
        setGraphic(null);
        if (empty == false && item != null) {
            try {
                URL url = getClass().getResource
                        ("connected_user_cell.fxml");
                FXMLLoader loader = new FXMLLoader(url);
                Parent anchorPane = loader.load();

                Label nameLabel = (Label) anchorPane
                        .lookup("#nameLabel");
                int messages = item.getUnreadCount();
                // With 3 unread messages the label reads "name (3)" in bold; with none it shows
                // just the name in the default weight.
                if(messages > 0){
                    nameLabel.setText(item.toString() + " ("+ messages +")");
                    nameLabel.setStyle("-fx-font-weight: bold;");
                }else {
                    nameLabel.setText(item.toString());
                }
                Label detailsLabel = (Label) anchorPane
                        .lookup("#detailsLabel");
                detailsLabel.setText(item.address + ": " + item.port);
                Button closeButton = (Button) anchorPane
                        .lookup("#closeButton");
                closeButton.setOnAction(new ConnectedUserCloseHandler
                        (this, item));
                Circle indicator = (Circle) anchorPane
                        .lookup("#indicator");
                // Lime green when the peer reports itself connected, gray otherwise.
                indicator.setFill(item.isConnected() ? Color.LIMEGREEN : Color
                        .GRAY);

                setGraphic(anchorPane);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateItem(Object item, boolean empty) {
        updateUser((Peer) item, empty);
    }
}
