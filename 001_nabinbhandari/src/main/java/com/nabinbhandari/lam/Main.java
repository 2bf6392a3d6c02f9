/*
 * Starts the JavaFX app: it registers itself as the Base64 codec, loads the main FXML into a 750
 * by 450 window, makes closing that window end the process, and then hands itself to the main
 * controller. encode and decode turn bytes to and from Base64 text.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.lam.controllers.MainController;
import com.nabinbhandari.lam.modules.security.Codec;
import com.nabinbhandari.lam.modules.security.Codecs;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application implements Codec {

    /**
     * Primary stage passed in {@link #start(Stage)}.
     */
    public Stage primaryStage;

    @Override
    public void start(Stage primaryStage) throws IOException {
        // Registered before the FXML loads, so anything the loader builds can already use the
        // codec.
        Codecs.setCodec(this);
        FXMLLoader mainLoader = new FXMLLoader(
                getClass().getResource("fxml/main.fxml"));
        Parent root = mainLoader.load();
        primaryStage.setTitle("Local Area Messenger");
        primaryStage.setScene(new Scene(root, 750, 450));
        primaryStage.show();
        // Closing this window ends the whole process, other windows and running transfers
        // included.
        primaryStage.setOnCloseRequest(new ExitOnClose(this));

        // Set before setMain and updateStatus, so the controller can reach primaryStage from there.
        this.primaryStage = primaryStage;
        MainController controller = mainLoader.getController();
        controller.setMain(this);
        controller.updateStatus();
    }

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public String encode(byte[] bytes) {
        return Base64.encode(bytes);
    }

    @Override
    public byte[] decode(String string) {
        return Base64.decode(string);
    }
}
