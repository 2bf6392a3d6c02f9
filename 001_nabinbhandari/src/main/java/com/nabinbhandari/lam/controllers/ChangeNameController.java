/*
 * Backs the change-name dialog. setMainController must run before the dialog is used: it fills the
 * label from the main window's current name and stores the reference that changeName uses to push
 * the typed name back. Pressing Escape anywhere in the root VBox goes to EscapeKeyHandler.
 */
package com.nabinbhandari.lam.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class ChangeNameController implements Initializable {
    @FXML
    private TextField newNameField;
    @FXML
    private Label currentNameLabel;
    @FXML
    VBox mainVBox;

    private MainController mainController;


    public void setMainController(MainController mainController) {
        this.mainController = mainController;
        currentNameLabel.setText("Your current name: " + mainController.userName);
    }

    @FXML
    public void changeName() {
        String name = newNameField.getText();
        currentNameLabel.setText("Your current name: " + name);
        mainController.setUserName(name);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mainVBox.setOnKeyPressed(new EscapeKeyHandler(this));
    }
}
