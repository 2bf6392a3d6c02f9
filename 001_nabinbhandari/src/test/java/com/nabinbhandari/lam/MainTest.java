package com.nabinbhandari.lam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.IOException;
import java.net.ServerSocket;

import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.Test;

public class MainTest {

    @Test
    public void startShowsMainWindowAndListens() throws Exception {
        Stage stage = DesktopApp.stage();
        Parent root = stage.getScene().getRoot();
        assertEquals("Local Area Messenger", stage.getTitle());
        TabPane tabs = (TabPane) root.lookup("#tabPane");
        assertEquals(3, tabs.getTabs().size());
        assertEquals("Active Chats", tabs.getTabs().get(1).getText());
        assertEquals("Online", ((ChoiceBox<?>) root.lookup("#presenceChoiceBox")).getValue().toString());
        assertEquals("Your name: " + System.getProperty("user.name") + ", IP Address: "
                + NetworkUtils.localAddress(), ((Label) root.lookup("#status2")).getText());
        assertTrue(stage.isShowing());
        assertTrue(inUse(4444));
        assertTrue(inUse(4445));
    }

    static boolean inUse(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
