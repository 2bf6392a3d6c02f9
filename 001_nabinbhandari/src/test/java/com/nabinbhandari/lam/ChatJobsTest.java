/*
 * Drives the running desktop program through its scene graph, while ChatManager instances made by
 * the test act as remote peers on 127.0.0.1. Each test calls DesktopApp.main(), which starts the
 * one shared program only on its first call, so open chats, presence, name and recorded toasts
 * carry over from one test to the next. Nodes are found with CSS selectors on the main window.
 * Changes to nodes are made through Fx.call and checks are polled through Fx.waitFor, so both run
 * on the FX thread. Network sends run on the test thread.
 */
package com.nabinbhandari.lam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nabinbhandari.lam.modules.ChatManager;
import com.nabinbhandari.lam.modules.NetworkUtils;
import com.nabinbhandari.lam.modules.Peer;
import com.nabinbhandari.lam.modules.Presence;
import com.nabinbhandari.lam.modules.User;
import com.nabinbhandari.lam.modules.listeners.Listener;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.Test;

/**
 * The desktop's chat jobs, through MainController as main.fxml joins it, against a second
 * ChatManager of the test's own (not started) that connects to the program at 127.0.0.1.
 */
public class ChatJobsTest {

    /**
     * Messages that reach the test's own peers; both test ChatManagers share peerListener. It is a
     * CopyOnWriteArrayList because their network threads add to it while the test thread polls it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    final Listener peerListener = new Listener() {
        public void onConnected(Peer peer) {}
        public void onMessage(Peer peer, String msg) { heard.add(msg); }
        public void onDisconnected(Peer peer) {}
        public void onReconnected(Peer peer) {}
    };

    /**
     * Root of the main window's scene, from the program DesktopApp starts once; lookups on it take
     * CSS selectors such as "#status1".
     */
    static Parent root() throws Exception {
        return DesktopApp.stage().getScene().getRoot();
    }

    /**
     * The cast is unchecked, so a node of the wrong type fails with ClassCastException only where
     * the caller assigns it, and a missing id gives null.
     */
    static <T> T node(String id) throws Exception {
        @SuppressWarnings("unchecked") T node = (T) root().lookup(id);
        return node;
    }

    /** True once a toast with this text has shown (DesktopApp records every toast). */
    static boolean toastShows(String text) {
        return DesktopApp.toasts.contains(text);
    }

    /**
     * True when a cell of the list's own factory, showing the first row, shows nothing once the
     * list reuses it for a row past its items.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static boolean emptiedCellBlank(ListView list) throws Exception {
        // The cell is made and moved between rows inside Fx.call because it belongs to a live
        // list. The check needs at least one item; on an empty list the index 0 step has no
        // graphic and the result is false. Example: a list of 1 item is shown at index 0, then at
        // index 1.
        return Fx.call(() -> {
            ListCell cell = (ListCell) list.getCellFactory().call(list);
            cell.updateListView(list);
            cell.updateIndex(0);
            boolean shown = cell.getGraphic() != null;
            cell.updateIndex(list.getItems().size());
            return shown && cell.getGraphic() == null;
        });
    }

    /**
     * Fires a press and then a release with no modifier keys, straight at the node, so the node
     * needs no focus.
     */
    static void press(Node node, KeyCode code) {
        node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
        node.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, false, false, false));
    }

    /**
     * Searches only the items directly under each top-level menu and compares their exact text. If
     * no item matches, it throws an AssertionError that carries the text.
     */
    static MenuItem menu(String text) throws Exception {
        for (javafx.scene.control.Menu menu : ((MenuBar) root().lookup(".menu-bar")).getMenus())
            for (MenuItem item : menu.getItems())
                if (text.equals(item.getText())) return item;
        throw new AssertionError(text);
    }

    /**
     * Runs one chat from connect to close: receiving and sending, the unread count, blank and
     * Shift+Enter input, losing and regaining the link, then closing.
     */
    @Test
    public void incomingChatMessagesReconnectAndClose() throws Exception {
        DesktopApp.main();
        // A client that closes before sending a stream header leaves the server accepting: the
        // next connection gets the header of the server's stream.
        new Socket("127.0.0.1", 4444).close();
        // The 5 second read timeout makes a missing stream header fail the test instead of
        // blocking it.
        try (Socket probe = new Socket("127.0.0.1", 4444)) {
            probe.setSoTimeout(5000);
            // Only the first byte of the header is read and compared.
            assertEquals(0xAC, probe.getInputStream().read());
        }
        // The connection goes out as user "tester", and the program's status is expected to show
        // the peer as 127.0.0.1.
        ChatManager other = new ChatManager(peerListener, null, new File("."));
        Peer toApp = other.connectTo(new User("tester", "127.0.0.1"));
        Label status = node("#status1");
        ListView<?> chats = node("#clientsListView");
        TabPane tabs = node("#tabPane");
        assertTrue(Fx.waitFor(() -> chats.getItems().size() == 1
                && status.getText().startsWith("Connected to: 127.0.0.1(127.0.0.1: "), 5000));
        // At the window's starting size the Send button keeps its width and reads "Send".
        assertTrue(Fx.waitFor(() -> "Send".equals(((Text) root().lookup("#sendSection .button .text")).getText()), 3000));

        // The program's log prefixes a received line with the sender's address.
        toApp.send("hello");
        TextArea log = node("#messageLog");
        assertTrue(Fx.waitFor(() -> log.getText().endsWith("127.0.0.1: hello"), 5000));

        TextArea input = node("#messageToBeSent");
        // Sets the text and presses Enter in one FX task, so no layout pass runs between the two
        // steps.
        Fx.call(() -> { input.setText("hi there"); press(input, KeyCode.ENTER); return null; });
        // A message that was sent is logged with "Me:" and clears the input.
        assertTrue(Fx.waitFor(() -> log.getText().endsWith("Me: hi there") && input.getText().isEmpty(), 5000));
        // Waits up to 50 × 100 ms = 5 s for the reply to arrive at peerListener before reading its
        // first entry.
        for (int i = 0; i < 50 && heard.isEmpty(); i++) Thread.sleep(100);
        assertEquals("hi there", heard.get(0));

        // A chat not on screen shows its unread count in bold.
        ChatManager third = new ChatManager(peerListener, null, new File("."));
        // A second peer, so the program holds two chats while the first one stays on screen.
        Peer second = third.connectTo(new User("second", "127.0.0.1"));
        assertTrue(Fx.waitFor(() -> chats.getItems().size() == 2, 5000));
        second.send("psst");
        assertTrue(Fx.waitFor(() -> {
            for (Node label : chats.lookupAll("#nameLabel"))
                if ("127.0.0.1 (1)".equals(((Label) label).getText()) && label.getStyle().contains("bold"))
                    return true;
            return false;
        }, 5000));
        // Tab 1's title carries the total unread count.
        assertTrue(Fx.waitFor(() -> "Chats (1)".equals(tabs.getTabs().get(1).getText()), 3000));
        // The peer is disconnected first, and then the second close button in lookup order is
        // fired to remove its chat from the list.
        third.disconnectAll();
        Fx.call(() -> { ((Button) chats.lookupAll("#closeButton").toArray()[1]).fire(); return null; });
        assertTrue(Fx.waitFor(() -> chats.getItems().size() == 1, 5000));
        // The list has shrunk to one row, so the check also covers a cell reused for a row that no
        // longer exists.
        assertTrue(emptiedCellBlank(chats));

        // Shift+Enter adds a line break instead of sending.
        Fx.call(() -> {
            input.setText("two");
            // Shift is pressed with the shift flag set. Enter's press and release also carry the
            // flag, and only Shift's release clears it, so Enter is seen with Shift held.
            input.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.SHIFT, true, false, false, false));
            input.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, true, false, false, false));
            input.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, true, false, false, false));
            input.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.SHIFT, false, false, false, false));
            return null;
        });
        assertEquals("two\n", Fx.call(input::getText));

        // Input of spaces only counts as empty: it shows a toast instead of sending.
        Fx.call(() -> { input.setText("   "); press(input, KeyCode.ENTER); return null; });
        assertTrue(Fx.waitFor(() -> toastShows("Please enter some message"), 3000));

        // Only the test's end drops the link; the program notices this and shows "Disconnected".
        other.removeConnection(toApp);
        assertTrue(Fx.waitFor(() -> "Disconnected".equals(status.getText()), 5000));
        Fx.call(() -> { input.setText("lost"); press(input, KeyCode.ENTER); return null; });
        // A send that fails keeps the typed text in the input.
        assertTrue(Fx.waitFor(() -> toastShows("The user is not connected.") && "lost".equals(input.getText()), 3000));

        // The same user connects again, so the program reuses its chat, and the list stays at one
        // entry.
        other.connectTo(new User("tester", "127.0.0.1"));
        assertTrue(Fx.waitFor(() -> status.getText().startsWith("Reconnected to: "), 5000));
        assertEquals(1, chats.getItems().size());

        Fx.call(() -> { ((Button) chats.lookup("#closeButton")).fire(); return null; });
        // Closing the last chat hides the log and the status and resets tab 1's title to "Active
        // Chats".
        assertTrue(Fx.waitFor(() -> chats.getItems().isEmpty() && !log.isVisible() && !status.isVisible()
                && "Active Chats".equals(tabs.getTabs().get(1).getText()), 5000));
        // Closes the test peer's remaining links so they do not reach later tests.
        other.disconnectAll();
    }

    @Test
    public void discoveryListsBroadcastingUsers() throws Exception {
        DesktopApp.main();
        ListView<?> online = node("#onlineUsersListView");
        byte[] name = "alice".getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end && !Fx.call(() -> online.getItems().size() == 1)) {
                socket.send(new DatagramPacket(name, name.length, InetAddress.getByName("127.0.0.1"), 9877));
                Thread.sleep(100);
            }
        }
        assertTrue(Fx.waitFor(() -> online.lookup("#nameLabel") != null, 3000));
        assertTrue(emptiedCellBlank(online));
        // The name is taken from the packet's payload and the address from its source, 127.0.0.1.
        assertEquals("alice", Fx.call(() -> ((Label) online.lookup("#nameLabel")).getText()));
        assertEquals("127.0.0.1", Fx.call(() -> ((Label) online.lookup("#ipAddressLabel")).getText()));
        // Clicking the user opens a chat with it (here the program itself) on the chats tab.
        Fx.call(() -> {
            online.getSelectionModel().select(0);
            // A single primary-button click, with the button flagged as down, on the row selected
            // just before.
            online.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
        Label status = node("#status1");
        // The program meets itself: either end of that connection, both named alice, may show.
        assertTrue(Fx.waitFor(() -> status.getText().startsWith("Connected to: alice(127.0.0.1: "), 5000));
        // Opening the chat also switches the window to the chats tab, index 1.
        assertEquals(1, Fx.call(() -> ((TabPane) node("#tabPane")).getSelectionModel().getSelectedIndex()).intValue());
        ListView<?> chats = node("#clientsListView");
        // Keeps closing chats until none appears within a second. This handles both ends of the
        // self-connection if each one shows as a chat.
        while (Fx.waitFor(() -> !chats.getItems().isEmpty(), 1000))
            Fx.call(() -> { ((Button) chats.lookup("#closeButton")).fire(); return null; });

        // Once the broadcast stops, the next scan drops the user.
        assertTrue(Fx.waitFor(() -> online.getItems().isEmpty(), 9000));
    }

    @Test
    public void offlineStopsServersAndConnectFailsWithToast() throws Exception {
        DesktopApp.main();
        ChoiceBox<?> presence = node("#presenceChoiceBox");
        // Presence is chosen by its enum ordinal, so the choice box items are expected in Presence
        // order.
        Fx.call(() -> { presence.getSelectionModel().select(Presence.OFFLINE.ordinal()); return null; });
        // Gives the servers 300 ms to close before /proc is read.
        Thread.sleep(300);
        assertFalse(MainTest.inUse(4444));

        Fx.call(() -> { menu("Connect to IP").fire(); return null; });
        Stage dialog = stage("Enter IP Address");
        try {
            String prefix = Fx.call(() -> ((TextField) dialog.getScene().getRoot().lookup(".text-field")).getText());
            // The dialog starts with the first three octets of the local address, each followed by
            // a dot, for example "192.168.1." for 192.168.1.20.
            assertTrue(prefix.matches("(\\d+\\.){3}") && NetworkUtils.localAddress().startsWith(prefix));
            Fx.call(() -> {
                TextField field = (TextField) dialog.getScene().getRoot().lookup(".text-field");
                field.setText("127.0.0.1");
                press(field, KeyCode.ENTER);
                return null;
            });
            // The connect fails because the program itself is offline, and the dialog is closed
            // anyway.
            assertTrue(Fx.waitFor(() -> toastShows("Unable to connect"), 5000));
            assertFalse(Fx.call(dialog::isShowing));
        } finally {
            // Sets presence back to online even if an assertion fails, so later tests on the
            // shared program find its servers listening.
            Fx.call(() -> { presence.getSelectionModel().select(Presence.ONLINE.ordinal()); return null; });
        }
        Thread.sleep(300);
        assertTrue(MainTest.inUse(4444));
    }

    /**
     * Waits up to 3 s for a window with the exact title, then fetches it on the FX thread. If none
     * opens, the result is null and the caller's next use of it fails.
     */
    static Stage stage(String title) throws Exception {
        Fx.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Stage && title.equals(((Stage) w).getTitle())) return true;
            return false;
        }, 3000);
        return Fx.call(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Stage && title.equals(((Stage) w).getTitle())) return (Stage) w;
            return null;
        });
    }

    @Test
    public void changeNameShowsInStatusAndEscapeCloses() throws Exception {
        DesktopApp.main();
        Fx.call(() -> { menu("Change Name").fire(); return null; });
        Stage settings = stage("Change Name");
        Fx.call(() -> {
            ((TextField) settings.getScene().lookup("#newNameField")).setText("Neo");
            ((TextField) settings.getScene().lookup("#newNameField")).fireEvent(new javafx.event.ActionEvent());
            return null;
        });
        Label status = node("#status2");
        assertTrue(Fx.waitFor(() -> status.getText().startsWith("Your name: Neo, IP Address: "), 3000));
        // Escape is pressed on the settings root and must close the window at once, with no wait.
        Fx.call(() -> { press(settings.getScene().getRoot(), KeyCode.ESCAPE); return null; });
        assertFalse(Fx.call(settings::isShowing));

        Fx.call(() -> { menu("About").fire(); return null; });
        assertTrue(stage("About") != null);
    }
}
