/*
 * Checks the window and ports that the shared program opens at start, and gives other tests a way
 * to see whether a TCP port is listening without opening a socket on it.
 */
package com.nabinbhandari.lam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        // The default name is the OS user from the user.name property.
        assertEquals("Your name: " + System.getProperty("user.name") + ", IP Address: "
                + NetworkUtils.localAddress(), ((Label) root.lookup("#status2")).getText());
        assertTrue(NetworkUtils.localAddress().matches("\\d+(\\.\\d+){3}"));
        assertTrue(stage.isShowing());
        // Ports 4444 and 4445 are the two ports the program's ChatManager holds.
        assertTrue(inUse(4444));
        assertTrue(inUse(4445));
    }

    /** True while a socket listens on the port (read from /proc, so no probe takes the port). */
    public static boolean inUse(int port) throws IOException {
        // Ports appear in /proc as four uppercase hex digits after a colon, so 4444 becomes ":115C
        // ".
        String local = String.format(":%04X ", port);
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            if (!Files.exists(Paths.get(table))) continue;
            for (String line : Files.readAllLines(Paths.get(table))) {
                // In a Java string, \s is the escape for a space, so lines are split on runs of
                // spaces, which is how /proc separates its columns.
                String[] columns = line.trim().split("\s+");
                // Adding a space to the local address and matching with endsWith anchors the port
                // at the end of that column. Column 3 must be "0A", the Linux code for a listening
                // socket, which also skips the header line.
                if (columns.length > 3 && (columns[1] + " ").endsWith(local) && columns[3].equals("0A"))
                    return true;
            }
        }
        return false;
    }
}
