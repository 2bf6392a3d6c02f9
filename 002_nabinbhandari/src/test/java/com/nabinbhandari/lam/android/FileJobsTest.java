package com.nabinbhandari.lam.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Files sent from a user's row to the app's own file server at 127.0.0.1, the tasks tab, the
 * desktop app and About, with permissions answered as Android would answer them.
 */
public class FileJobsTest extends AppTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** The authority under which FilePickerActivity builds the URIs it hands back. */
    private static final String PROVIDER = "com.nabinbhandari.lam.android.provider";
    /**
     * The broadcast thread reads this flag and tearDown clears it on the test thread; volatile
     * makes the new value visible so the loop ends.
     */
    private volatile boolean broadcasting = true;

    @Before
    public void setUp() throws Exception {
        // "alice" at 127.0.0.1 keeps broadcasting while the test runs.
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] name = "alice".getBytes();
                while (broadcasting) {
                    // One datagram holding the bare name is sent every 200 ms to the port the
                    // app's scan listens on; any failure ends the thread quietly.
                    socket.send(new DatagramPacket(name, name.length, InetAddress.getByName("127.0.0.1"), 9877));
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    @After
    public void tearDown() {
        broadcasting = false;
    }

    /**
     * Rows appear only after the RecyclerView is laid out, so each poll measures and lays it out
     * again; position is zero-based, so the list must hold more than position rows.
     */
    private View row(int id, int position) throws Exception {
        RecyclerView rows = (RecyclerView) app.activity.findViewById(id);
        assertTrue(App.waitFor(() -> {
            rows.measure(0, 0);
            // A height of 2000 pixels leaves room for several rows to be created.
            rows.layout(0, 0, 1000, 2000);
            return rows.getChildCount() > position;
        }, 8000));
        return rows.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private File pickAndSend(File file) throws Exception {
        // Storage permission must already be granted; otherwise a permission request opens instead
        // of the picker.
        row(R.id.onlineUsersView, 0).findViewById(R.id.sendFileButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 2001 is the request code the app uses when picking files to send.
        assertEquals(2001, picker.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(FileProvider.getUriForFile(app.activity, PROVIDER, file).toString());
        // The result copies the shape of FilePickerActivity's multiple-selection answer: the
        // chosen files come back as URI strings under its PATHS extra.
        Intent result = new Intent().putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                .putStringArrayListExtra("nononsense.intent.PATHS", paths);
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        return file;
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        byte[] bytes = new byte[size];
        // Each byte is i*7 cut to 8 bits, so i = 40 gives 280 - 256 = 24; with this pattern, any
        // misplaced byte shows up in the comparison.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private AlertDialog request() throws Exception {
        // Waits for a showing AlertDialog, such as the receive request, which comes in over a
        // socket rather than at once.
        assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private TabLayout tabs() {
        return (TabLayout) app.activity.findViewById(R.id.tabLayout);
    }

    @Test
    public void sendReceiveTasksAndOpen() throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        // 200000 bytes is 200000 / 1048576 = 0.19 MB, the size shown in the dialog and in the
        // task's fraction.
        File sent = pickAndSend(file("photo.bin", 200000));
        AlertDialog dialog = request();
        assertEquals("Do you want to receive a file? Name: photo.bin, Size: 0.19 MB from alice",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting saves the file under the app's folder in external storage.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File saved = new File(Environment.getExternalStorageDirectory(), "Local Area Messenger/photo.bin");
        // The app is both sender and receiver, so both toasts must appear before the bytes are
        // compared.
        assertTrue(App.waitFor(() -> ShadowToast.showedToast("Receiving photo.bin completed.")
                && ShadowToast.showedToast("Sending photo.bin completed."), 10000));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(saved.toPath()));

        // The Tasks tab is added at index 2 once a transfer exists.
        assertTrue(App.waitFor(() -> tabs().getTabCount() == 3
                && "Tasks".equals(String.valueOf(tabs().getTabAt(2).getText())), 3000));
        View first = row(R.id.tasksView, 1);
        // The row is fetched again on each poll because the adapter may rebind or replace it as
        // the status changes.
        assertTrue(App.waitFor(() -> "Completed".equals(text(row(R.id.tasksView, 1), R.id.statusTextView)), 5000));
        first = row(R.id.tasksView, 1);
        // Row 1 is the received task, named by sender and file; row 0 is the sent one.
        assertEquals("alice - photo.bin", text(first, R.id.nameTextView));
        assertEquals("0.19MB/0.19MB", text(first, R.id.fractionTextView));

        // The received task opens its file through the FileProvider.
        first.performClick();
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PROVIDER, view.getData().getAuthority());

        // The sent task is a folder: the picker opens there (2002), and its pick opens, or toasts.
        row(R.id.tasksView, 0).performClick();
        ShadowActivity.IntentForResult folder = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(2002, folder.requestCode);
        assertEquals(sent.getParent(), folder.intent.getStringExtra("nononsense.intent.START_PATH"));
        // checkActivities(true) makes startActivity throw when nothing can handle the intent,
        // which is how the app reaches its "Unable to open file." toast.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        shadowOf(app.activity).receiveResult(folder.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app.activity, PROVIDER, saved)));
        assertEquals("Unable to open file.", waitToast());

        // Clear is clicked twice at row 0: after the first task is removed, the other one moves up
        // into that place.
        row(R.id.tasksView, 0).findViewById(R.id.clearButton).performClick();
        row(R.id.tasksView, 0).findViewById(R.id.clearButton).performClick();
        assertTrue(App.waitFor(() -> tabs().getTabCount() == 2, 3000));
    }

    @Test
    public void rejectAndDeniedPermissions() throws Exception {
        // Denied: the picker never opens.
        row(R.id.onlineUsersView, 0).findViewById(R.id.sendFileButton).performClick();
        // 1001 is the permission request made before a file is sent; the denial is then delivered
        // by hand, as the system would deliver it.
        assertEquals(1001, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        app.activity.onRequestPermissionsResult(1001, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", waitToast());

        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        // The flag is static, so it is turned back off below to keep it from carrying into later
        // cases in the same JVM.
        MainPagerAdapter.notificationsEnabled = true;
        pickAndSend(file("secret.txt", 10));
        // The negative button rejects the incoming file.
        request().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 3001 reports the incoming files by count and sender.
        assertEquals("1 file(s) from alice", shadowOf(notifications).getNotification(3001)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MainPagerAdapter.notificationsEnabled = false;

        // An unfinished task asks before it is stopped and removed.
        pickAndSend(file("late.txt", 10));
        // The receive dialog for late.txt is left unanswered, so its transfer stays unfinished.
        request();
        RecyclerView tasks = (RecyclerView) app.activity.findViewById(R.id.tasksView);
        // Three tasks exist by now; the one at row 2 is cleared next.
        assertTrue(App.waitFor(() -> tasks.getAdapter().getItemCount() == 3, 3000));
        row(R.id.tasksView, 2).findViewById(R.id.clearButton).performClick();
        AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The task has not been finished yet. Do you want to stop it?",
                ((TextView) stop.findViewById(android.R.id.message)).getText().toString());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.waitFor(() -> tasks.getAdapter().getItemCount() == 2, 3000));
        // The rejection of secret.txt reaches the sender as a toast and as a Rejected status.
        assertTrue(App.waitFor(() -> ShadowToast.showedToast("Rejected by the receiver: [secret.txt]"), 5000));
        assertTrue(App.waitFor(() -> "Rejected".equals(text(row(R.id.tasksView, 0), R.id.statusTextView)), 5000));
    }

    @Test
    public void peersSendingOtherClassesAreRefused() throws Exception {
        // An object that is no file request, sent to the file port, ends its task in Error.
        try (Socket socket = new Socket("127.0.0.1", 4445)) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(Integer.valueOf(7));
            out.flush();
            // The refused object still creates a task, so the Tasks tab appears and the task's
            // status ends in Error.
            assertTrue(App.waitFor(() -> tabs().getTabCount() == 3, 5000));
            assertTrue(App.waitFor(() -> "Error".equals(text(row(R.id.tasksView, 0), R.id.statusTextView)), 5000));
        }

        // A receiver that answers a request with such an object fails the send.
        ((RadioButton) app.activity.findViewById(R.id.offlineRadioButton)).setChecked(true);
        // Going offline frees port 4445, so the test's own receiver can bind it.
        assertTrue(App.waitFor(() -> !MainActivityTest.inUse(4445), 3000));
        try (ServerSocket receiver = new ServerSocket(4445)) {
            new Thread(() -> {
                try (Socket peer = receiver.accept()) {
                    // Reads the sender's request, answers with an Integer, then blocks on a read
                    // so the socket stays open until the sender gives up.
                    new ObjectInputStream(peer.getInputStream()).readObject();
                    ObjectOutputStream answer = new ObjectOutputStream(peer.getOutputStream());
                    answer.writeObject(Integer.valueOf(7));
                    answer.flush();
                    peer.getInputStream().read();
                } catch (Exception ignored) {
                }
            }).start();
            shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
            pickAndSend(file("note.txt", 10));
            // The unexpected answer must end in the sender's failure toast.
            assertTrue(App.waitFor(() -> ShadowToast.showedToast("Sending failed!"), 5000));
        }
    }

    private String waitToast() throws Exception {
        // The waitFor result is ignored; on a timeout, null is returned and the caller's
        // assertEquals reports it.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void desktopAppIsSavedAndAboutShows() throws Exception {
        // Without storage permission this call only asks for it, with request code 1003; the
        // denial is then delivered by hand.
        app.activity.getDesktopApp(null);
        app.activity.onRequestPermissionsResult(1003, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied!", waitToast());

        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        app.activity.getDesktopApp(null);
        File saved = new File(Environment.getExternalStorageDirectory(),
                "Local Area Messenger/Local Area Messenger Desktop.jar");
        assertEquals("Desktop Application saved at \n" + saved.getAbsolutePath(), waitToast());
        // The saved jar must match the raw resource byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/app").toPath()),
                Files.readAllBytes(saved.toPath()));

        app.activity.about(null);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.about_description),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        assertTrue(about.isShowing());
    }
}
