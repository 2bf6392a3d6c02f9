/*
 * Opens two small child windows, Change Name and About, each loaded from an FXML file beside Main,
 * at a fixed size, owned by the given window and not resizable. If loading fails, only the stack
 * trace is printed and no window appears.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.controllers.MainController;
import com.nabinbhandari.lam.controllers.ChangeNameController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

public class Dialogs {

    public static void showChangeName(Window owner, MainController controller) {
        Stage stage = new Stage();
        FXMLLoader settingsLoader = new FXMLLoader(
                Main.class.getResource("fxml/settings.fxml"));
        try {
            // The controller exists only after load, and the settings FXML must declare a
            // ChangeNameController, or the cast below throws.
            Parent root = settingsLoader.load();
            ((ChangeNameController) settingsLoader.getController())
                    .setMainController(controller);
            stage.setScene(new Scene(root, 250, 200));
            stage.initOwner(owner);
            stage.show();
            stage.setTitle("Change Name");
            stage.setResizable(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showAbout(Window owner) {
        Stage stage = new Stage();
        FXMLLoader aboutLoader = new FXMLLoader(
                Main.class.getResource("fxml/about.fxml"));
        try {
            Parent root = aboutLoader.load();
            stage.setScene(new Scene(root, 300, 200));
            stage.initOwner(owner);
            stage.show();
            stage.setTitle("About");
            stage.setResizable(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
