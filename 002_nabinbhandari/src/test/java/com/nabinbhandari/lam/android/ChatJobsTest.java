/*
 * Drives the app's chat flow end to end over real sockets. A second ChatManager owned by the test
 * connects to the app's server on port 4444 and sends messages, and the test checks the tab
 * titles, the unread counts, notification 3002, ChatActivity's log and input errors, reconnection
 * and removal. Other cases change the name and presence from settings and exit through the confirm
 * dialog. Each case polls with App.waitFor, because the app does its work on other threads and
 * through the main looper.
 */
package com.nabinbhandari.lam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nabinbhandari.lam.modules.ChatConnection;
import com.nabinbhandari.lam.modules.ChatManager;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nabinbhandari.lam.modules.listeners.PeerListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chats, messages, settings and the activity's life cycle, through MainActivity and ChatActivity,
 * with a ChatManager of the test's own connecting to the app at 127.0.0.1.
 */
public class ChatJobsTest extends AppTest {

    /**
     * Texts that the app sent to the test's ChatManager; a network thread fills the list, hence
     * the thread-safe list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final PeerListener listener = new PeerListener() {
        public void onPeerRemoved(ChatConnection peer) {}
        public void onPeerAdded(ChatConnection peer) {}
        // Only the two-argument onPeerUpdated records anything, and the send check below looks for
        // the typed message among its values.
        public void onPeerUpdated(ChatConnection peer, String from) { heard.add(from); }
        public void onPeerUpdated(ChatConnection peer) {}
    };

    /**
     * A RecyclerView creates its rows only after layout, so it is measured and laid out before row
     * 0 is read; the list must hold at least one row.
     */
    private static String text(RecyclerView rows, int id) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    private TabLayout tabs() {
        return (TabLayout) app.activity.findViewById(R.id.tabLayout);
    }

    @Test
    public void incomingChatMessagesNotificationAndChatActivity() throws Exception {
        // A client that closes before sending a stream header leaves the server accepting: the
        // next connection gets the header of the server's stream.
        new Socket("127.0.0.1", 4444).close();
        try (Socket probe = new Socket("127.0.0.1", 4444)) {
            probe.setSoTimeout(5000);
            // 0xAC is the first byte of the Java serialization stream header, which an
            // ObjectOutputStream writes as soon as it is opened.
            assertEquals(0xAC, probe.getInputStream().read());
        }
        ChatManager other = new ChatManager(listener, null, new File("."));
        ChatConnection toApp = other.connect(new UserFinder.User("tester", "127.0.0.1"));
        assertNotNull(toApp);
        // A live chat adds a third tab, titled Chats, at index 1.
        assertTrue(App.waitFor(() -> tabs().getTabCount() == 3
                && "Chats".equals(String.valueOf(tabs().getTabAt(1).getText())), 5000));

        toApp.sendMessage("hello");
        assertTrue(App.waitFor(() -> "Chats (1)".equals(String.valueOf(tabs().getTabAt(1).getText())), 5000));
        RecyclerView rows = (RecyclerView) app.activity.findViewById(R.id.connectedUsersView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        assertEquals("127.0.0.1 (1)", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());

        // In the background a message becomes notification 3002.
        app.controller.pause();
        toApp.sendMessage("again");
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message arrives on a network thread, so the notification is polled for rather than
        // read at once.
        assertTrue(App.waitFor(() -> shadowOf(notifications).getNotification(3002) != null, 5000));
        Notification notification = shadowOf(notifications).getNotification(3002);
        app.controller.resume();

        // Tapping the row clears its unread count and opens the chat.
        row.performClick();
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // Once the unread count is cleared, the row shows the bare address; the list is laid out
        // again on each poll because the row may be rebound.
        assertTrue(App.waitFor(() -> "127.0.0.1".equals(text(rows, R.id.nameTextView)), 3000));

        // The notification opens that peer's chat.
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's PendingIntent keeps its Intent, so ChatActivity can be started from
        // it as Android would start it on a tap.
        assertTrue(fromNotification.getBooleanExtra("new_message", false));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, fromNotification).setup();
        ChatActivity chatActivity = chat.get();
        assertEquals("127.0.0.1", chatActivity.getSupportActionBar().getTitle().toString());
        EditText log = (EditText) chatActivity.findViewById(R.id.messageLogDisplay);
        // Both received messages are kept and shown in order, each prefixed with the sender's
        // address.
        assertTrue(App.waitFor(() -> log.getText().toString().equals("127.0.0.1: hello\n127.0.0.1: again"), 3000));

        EditText input = (EditText) chatActivity.findViewById(R.id.messageEditText);
        input.setText("  ");
        // Firing IME_ACTION_SEND acts like the keyboard's send key; whitespace-only text gets an
        // error and nothing is sent.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Enter some message to send!", String.valueOf(input.getError()));
        input.setText("hi there");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The message must reach both the log, as "Me: ...", and the test's listener on the other
        // side.
        assertTrue(App.waitFor(() -> log.getText().toString().endsWith("Me: hi there") && heard.contains("hi there"), 5000));

        other.disconnect(toApp);
        // Either the status text or the connection flag may change first, so either one is enough
        // to pass.
        assertTrue(App.waitFor(() -> "Disconnected".equals(((TextView) chatActivity.findViewById(R.id.statusTextView)).getText().toString())
                || !chatActivity.getConnection().isConnected(), 5000));
        input.setText("lost");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(App.waitFor(() -> "User is disconnected.".equals(String.valueOf(input.getError())), 5000));
        // A failed send leaves the typed text in place so that it can be sent again.
        assertEquals("lost", input.getText().toString());

        // The same address comes back: its inactive connection is reused and reconnected.
        other.connect(new UserFinder.User("tester", "127.0.0.1"));
        TextView status = (TextView) chatActivity.findViewById(R.id.statusTextView);
        assertTrue(App.waitFor(() -> status.getText().toString().startsWith("Reconnected to: 127.0.0.1"), 5000));
        // Still one entry: the reconnect reused the old connection instead of adding a second one.
        assertEquals(1, app.pager.chatManager.connections.size());
        chat.pause().stop().destroy();
        // ChatActivity is ended and the test's side is closed before the row's own disconnect
        // button is tried.
        other.disconnectAll();

        // The disconnect button removes the chat, and the Chats tab goes with the last one.
        rows.getChildAt(0).findViewById(R.id.disconnectButton).performClick();
        assertTrue(App.waitFor(() -> tabs().getTabCount() == 2, 3000));
        assertTrue(app.pager.chatManager.connections.isEmpty());
    }

    @Test
    public void settingsChangeNameAndPresence() throws Exception {
        EditText name = (EditText) app.activity.findViewById(R.id.newNameEditText);
        name.setText("Trinity");
        app.activity.findViewById(R.id.changeNameButton).performClick();
        assertEquals("Name changed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Trinity", app.pager.userName);

        ((RadioButton) app.activity.findViewById(R.id.offlineRadioButton)).setChecked(true);
        // Going offline must free port 4444 and going online must bind it again; inUse from
        // MainActivityTest probes the port.
        assertTrue(App.waitFor(() -> !MainActivityTest.inUse(4444), 3000));
        ((RadioButton) app.activity.findViewById(R.id.onlineRadioButton)).setChecked(true);
        assertTrue(App.waitFor(() -> MainActivityTest.inUse(4444), 3000));
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void backAsksAndExitFinishes() throws Exception {
        app.activity.findViewById(R.id.exitButton).performClick();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure to Exit?", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        // The first dialog is dismissed so that getLatestDialog below returns the one opened by
        // back.
        asked.dismiss();
        app.activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sure to Exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity; this is polled because it may happen in a posted step.
        assertTrue(App.waitFor(() -> app.activity.isFinishing(), 1000));
    }
}
