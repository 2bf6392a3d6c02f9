/*
 * Drives the chat window. In initialize it builds the ChatManager, UsersFinder and UserPresence
 * services and wires the mouse and key handlers, then receives callbacks for connections,
 * messages, presence and completed user lookups. The handlers and Runnables in this package read
 * and write its package-private fields directly, including currentChat, shiftDown, unsentMessage,
 * presences and the list views. Callbacks push view changes through Platform.runLater so they run
 * on the JavaFX application thread. currentChat is the shared selection that decides which peer's
 * log and status the window shows.
 */
package com.nabinbhandari.lam.controllers;

import com.nabinbhandari.ui.MessageDialog;
import com.nabinbhandari.ui.Toast;
import com.nabinbhandari.lam.Dialogs;
import com.nabinbhandari.lam.Main;
import com.nabinbhandari.lam.FileController;
import com.nabinbhandari.lam.modules.ChatManager;
import com.nabinbhandari.lam.modules.NetworkUtils;
import com.nabinbhandari.lam.modules.User;
import com.nabinbhandari.lam.modules.UserPresence;
import com.nabinbhandari.lam.modules.UsersFinder;
import com.nabinbhandari.lam.modules.Presence;
import com.nabinbhandari.lam.modules.Peer;
import com.nabinbhandari.lam.modules.listeners.Callback;
import com.nabinbhandari.lam.modules.listeners.Listener;
import com.nabinbhandari.lam.modules.listeners.PresenceListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class MainController implements PresenceListener, Callback, Listener, Initializable {
    @FXML
    private HBox sendSection;
    @FXML
    private TabPane tabPane;
    @FXML
    private ChoiceBox presenceChoiceBox;
    @FXML
    Label status1, nameLabel;
    @FXML
    private Label status2;
    @FXML
    ListView onlineUsersListView, clientsListView;
    @FXML
    private ListView tasksListView;
    @FXML
    private TextArea messageLog;
    @FXML
    TextArea messageToBeSent;
    @FXML
    private Tab chatsTab;

    ChatManager chatManager;
    UsersFinder userDirectory;
    UserPresence presenceService;

    private Main main;
    /**
     * The peer whose log is shown, or null when no chat is open; closeChat sets it to null, and
     * onConnected uses null to auto-open the first peer.
     */
    Peer currentChat;
    String userName = "user";
    private String ipAddress = "";
    /**
     * True while Shift is held: MessageKeyPressHandler sets it and MessageKeyReleaseHandler clears
     * it, which is how they tell Enter from Shift+Enter.
     */
    boolean shiftDown;
    /**
     * Text of the last send that threw IOException, kept so the release handler can put it back in
     * the box.
     */
    String unsentMessage;
    /**
     * Filled with Presence.values() in declaration order, so a choice box index is also an index
     * into this list.
     */
    final List<Presence> presences = new ArrayList<>();

    public void setMain(Main main) {
        this.main = main;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        status1.setText("");
        messageLog.setEditable(false);
        // Replaces the default "user" before setupPresence reads userName.
        userName = System.getProperty("user.name");
        ipAddress = NetworkUtils.localAddress();
        // chatManager must exist before setupPresence, which hands it to UserPresence.
        chatManager = new ChatManager(this, FileController.getInstance(), FileController.saveDir);
        chatManager.start();
        userDirectory = new UsersFinder(this);

        // userDirectory must already exist because it is handed to FileController here.
        FileController.getInstance().init(tasksListView, userDirectory);

        setupPresence();
        setupListeners();
    }

    private void setupListeners() {
        onlineUsersListView.setOnMouseClicked(new OnlineUserClickHandler(this));
        messageToBeSent.setOnKeyPressed(new MessageKeyPressHandler(this));
        messageToBeSent.setOnKeyReleased(new MessageKeyReleaseHandler(this));
        clientsListView.setOnMouseClicked(new ClientClickHandler(this));
    }

    void connectTo(User user) {
        // Null arrives when a click on the online list leaves nothing selected.
        if (user == null) {
            return;
        }
        // A null result means the connection failed, so a red toast is shown instead of opening a
        // chat.
        Peer client = chatManager.connectTo(user);
        if (client != null) {
            updateClientList();
            selectChat(client);
            // Clears the online-users selection with index -1, switches to the second tab (index
            // 1) and highlights the new peer in the clients list.
            onlineUsersListView.getSelectionModel().select(-1);
            tabPane.getSelectionModel().select(1);
            clientsListView.getSelectionModel().select(client);
        } else {
            new Toast(onlineUsersListView, "Unable to connect", 2000L).withColor(Color.RED);
        }
    }

    final void selectChat(Peer client) {
        // currentChat changes at once, while the view refresh is deferred to the FX thread through
        // ChatOpener.
        this.currentChat = client;
        Platform.runLater(new ChatOpener(this));
    }

    final void showMessages() {
        messageLog.setText(currentChat.getMessages());
        messageLog.setScrollTop(Double.MAX_VALUE);
        messageLog.appendText("");
        // Marking the chat read before updateClientList lets the refreshed list and tab title drop
        // this peer's unread count.
        currentChat.clearUnread();
        updateClientList();
    }

    @FXML
    final void sendMessage() {
        String message = messageToBeSent.getText().trim();
        // Reset before every attempt, so an old failed message is not restored after a later
        // success or an empty attempt.
        unsentMessage = null;
        if (message.trim().equals("")) {
            new Toast(messageToBeSent, "Please enter some message", 2000L);
        } else if (currentChat != null) {
            try {
                currentChat.send(message);
                showMessages();
                messageToBeSent.clear();
            } catch (IOException e) {
                // The field keeps its text, and MessageKeyReleaseHandler restores this value after
                // an Enter-triggered send.
                unsentMessage = message;
                new Toast(messageToBeSent, e.getMessage(), 2500L);
            }
        }
    }

    private void setupPresence() {
        presenceService = new UserPresence(userName, chatManager, this);
        presences.addAll(Arrays.asList(Presence.values()));
        presenceService.setName(userName);
        presenceChoiceBox.setItems(FXCollections.observableArrayList(presences));
        // Index 0 is selected before the listener is attached, so the initial choice does not call
        // setPresence.
        presenceChoiceBox.getSelectionModel().select(0);

        presenceChoiceBox.getSelectionModel().selectedIndexProperty()
                .addListener(new PresenceChangeListener(this));
    }

    void setChatControlsVisible(boolean b) {
        nameLabel.setVisible(b);
        status1.setVisible(b);
        messageLog.setVisible(b);
        sendSection.setVisible(b);
    }

    void setUserName(String userName) {
        this.userName = userName;

        updateStatus();
        // The new name is announced only while presence is ONLINE; otherwise only the status line
        // changes.
        if (presenceService.getPresence() == Presence.ONLINE) {
            presenceService.setName(userName);
        }
    }

    public void updateStatus() {
        status2.setText("Your name: " + userName + ", IP Address: " + ipAddress);
    }

    private void updateClientList() {
        Platform.runLater(new ClientListUpdater(this));
    }

    @Override
    public void onConnected(Peer peer) {
        // Names the peer from the user directory by its address before the list refresh.
        peer.setName(userDirectory.getUserName(peer.address), true);
        updateClientList();
        // The first peer to connect while no chat is open becomes the current chat.
        if (currentChat == null) {
            selectChat(peer);
        }
    }

    @Override
    public void onDisconnected(Peer peer) {
        updateClientList();
        // The status label follows only the open chat; other peers just refresh the list.
        if (currentChat == peer) {
            Platform.runLater(new StatusUpdater(this, peer));
        }
    }

    @Override
    public void onReconnected(Peer peer) {
        // A reconnect refreshes the view the same way as a disconnect.
        onDisconnected(peer);
    }

    @Override
    public void onMessage(Peer peer, String message) {
        // The log is redrawn only if this peer is still current when the Runnable runs, but the
        // list refresh always happens so unread counts update.
        Platform.runLater(new MessagesRefresher(this, peer));
        updateClientList();
    }

    @Override
    public void onPresence(Presence presence) {
        System.out.println(presence.toString());
    }

    @Override
    public void onComplete() {
        // Rebuilds the online-users list from userDirectory on the FX thread.
        Platform.runLater(new OnlineUsersUpdater(this));
    }

    public void closeChat(Peer client) {
        chatManager.removeConnection(client);
        // Only closing the open chat hides the chat controls.
        if (currentChat == client) {
            currentChat = null;
            setChatControlsVisible(false);
        }
        updateClientList();
    }

    final void updateChatsTab() {
        int unreadCount = chatManager.getUnreadCount();
        // Three unread messages show "Chats (3)"; none shows "Active Chats".
        chatsTab.setText(unreadCount == 0 ? "Active Chats" : "Chats (" + unreadCount + ")");
    }

    @FXML
    private void connectToIp() {
        MessageDialog dialog = new MessageDialog("Enter IP Address", "");
        final TextField ipField = new TextField();

        VBox vbox = new VBox(ipField);
        vbox.setPadding(new Insets(15, 15, 15, 15));

        // Prefill with the local network prefix, e.g. "192.168.1."
        try {
            // For an address with no dot, lastIndexOf gives -1, so substring(0, 0) leaves the
            // field empty.
            ipField.setText(ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConnectHandler handler = new ConnectHandler(this, ipField, dialog);

        // Key releases in the field and the Connect button share one handler, which ignores every
        // key except Enter.
        ipField.setOnKeyReleased(handler);

        dialog.withContent(vbox).withButton("Connect", handler).show();
        ipField.requestFocus();
    }

    @FXML
    private void chooseDefaultPath() {
        FileController.chooseSaveDir();
        // Passes the newly chosen folder on so chatManager uses it from now on.
        chatManager.setFileDirectory(FileController.saveDir);
    }

    @FXML
    private void settings() {
        Dialogs.showChangeName(main.primaryStage, this);
    }

    @FXML
    private void about() {
        Dialogs.showAbout(main.primaryStage);
    }

    @FXML
    private void exit() {
        System.exit(0);
    }
}
