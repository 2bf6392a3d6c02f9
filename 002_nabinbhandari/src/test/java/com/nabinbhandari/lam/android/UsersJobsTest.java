/*
 * Drives the Users tab through the running MainActivity: a UDP broadcast puts a peer in the list
 * and a tap opens its chat; a connect-by-address attempt fails with a toast; pause and resume
 * change the scan interval and notification flag. Each test reads shared state through app.pager
 * and app.activity. The pause test also counts live scan threads from stack traces.
 */
package com.nabinbhandari.lam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.modules.NetUtils;
import com.nabinbhandari.lam.modules.UserFinder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The Users tab, connecting by address and the pause and resume of MainActivity.
 */
public class UsersJobsTest extends AppTest {


    /**
     * Children of a RecyclerView exist only after a layout pass, so each call measures it and lays
     * it out in a 1000 by 1000 box before its rows are read.
     */
    private RecyclerView users() {
        RecyclerView rows = (RecyclerView) app.activity.findViewById(R.id.onlineUsersView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    @Test
    public void broadcastingUserIsListedAndTappingOpensItsChat() throws Exception {
        byte[] name = "alice".getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            long end = System.currentTimeMillis() + 8000;
            // The name is sent to UDP port 9877 every 100 ms until peerSource lists a user or 8 s
            // pass, so a listener that binds late still receives one packet.
            while (System.currentTimeMillis() < end && app.pager.peerSource.users.isEmpty()) {
                socket.send(new DatagramPacket(name, name.length, InetAddress.getByName("127.0.0.1"), 9877));
                App.waitFor(() -> false, 100);
            }
        }
        // The list has to show exactly one row, which means alice was not added twice by the
        // repeated sends.
        assertTrue(App.waitFor(() -> users().getChildCount() == 1, 2000));
        View row = users().getChildAt(0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ipTextView)).getText().toString());

        row.performClick();
        assertTrue(App.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 5000));
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // Besides starting ChatActivity, the tap is expected to switch the pager to page 1 and to
        // add a connection named alice to the chat manager.
        assertEquals(1, ((ViewPager) app.activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(app.pager.chatManager.connections.stream().anyMatch(c -> "alice".equals(c.getName())));
    }

    @Test
    public void connectByAddressAndFailureToast() throws Exception {
        ((RadioButton) app.activity.findViewById(R.id.offlineRadioButton)).setChecked(true);
        assertTrue(App.waitFor(() -> !MainActivityTest.inUse(4444), 3000));

        app.activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText ip = (EditText) dialog.findViewById(R.id.ipEditText);
        String host = app.pager.ipAddress;
        assertEquals(host.substring(0, host.lastIndexOf(".") + 1), ip.getText().toString());
        assertTrue(ip.getText().toString().matches("(\\d+\\.){3}"));
        ip.setText(" 127.0.0.1 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.waitFor(() -> "Error: Unable to connect.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void pauseAndResume() throws Exception {
        // scanInterval is private, so reflection reads it; the values seen are 60000 ms while
        // paused and 5000 ms after resuming.
        Field interval = UserFinder.class.getDeclaredField("scanInterval");
        interval.setAccessible(true);
        // The scan started with the app has listened for its second and sleeps until the next.
        App.waitFor(() -> false, 1500);
        app.controller.pause();
        assertEquals(60000L, interval.get(app.pager.peerSource));
        // The scan at the new interval replaces the sleeping one, which stops.
        assertTrue(App.waitFor(() -> scanLoops() == 1, 3000));
        assertTrue(MainPagerAdapter.notificationsEnabled);

        // A stale address is set first, so the IP text shown after resume must come from a fresh
        // lookup.
        app.pager.ipAddress = "10.9.8.7";
        app.controller.resume();
        String ip = NetUtils.getLocalIpAddress();
        TextView ipText = (TextView) app.activity.findViewById(R.id.ipTextView);
        assertTrue(App.waitFor(() -> ("IP Address: " + ip).equals(ipText.getText().toString()), 5000));
        assertEquals(5000L, interval.get(app.pager.peerSource));
        assertEquals(false, MainPagerAdapter.notificationsEnabled);
    }

    /** Threads running the scan loop that UserFinder.startScanning starts (its first Runnable). */
    private static int scanLoops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(UserFinder.class.getName() + "$1")) {
                    loops++;
                    break;
                }
        return loops;
    }
}
