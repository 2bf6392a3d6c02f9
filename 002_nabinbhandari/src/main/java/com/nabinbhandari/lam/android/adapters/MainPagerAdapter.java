/*
 * Runs the main screen's view pager and also takes the app's chat and file-transfer events. The
 * four fragments sit in a fixed list; refreshTabs() nulls slots 1 and 3, so getCount() shrinks and
 * getItem() remaps positions from live peer and task state. setup() must run before the peer, chat
 * and session methods, because it creates the UserFinder, ChatManager and LocalUser they use.
 * Transfer callbacks come in through TransferListener and are posted to the UI thread before they
 * touch views. Three static fields track the open chat screen and which peer it should show.
 */
package com.nabinbhandari.lam.android.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.Toast;

import com.nabinbhandari.lam.android.ChatActivity;
import com.nabinbhandari.lam.android.MainActivity;
import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.android.Analytics;
import com.nabinbhandari.lam.android.fragments.ChatsFragment;
import com.nabinbhandari.lam.android.fragments.SettingsFragment;
import com.nabinbhandari.lam.android.fragments.TasksFragment;
import com.nabinbhandari.lam.android.fragments.TitledFragment;
import com.nabinbhandari.lam.android.fragments.UsersFragment;
import com.nabinbhandari.lam.android.permissions.PermissionCallback;
import com.nabinbhandari.lam.android.permissions.PermissionHelper;
import com.nabinbhandari.lam.modules.ChatConnection;
import com.nabinbhandari.lam.modules.ChatManager;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nabinbhandari.lam.modules.LocalUser;
import com.nabinbhandari.lam.modules.fileutils.FileRequest;
import com.nabinbhandari.lam.modules.fileutils.Receiver;
import com.nabinbhandari.lam.modules.fileutils.Transfer;
import com.nabinbhandari.lam.modules.fileutils.TransferListener;
import com.nabinbhandari.lam.modules.security.Codec;
import com.nabinbhandari.lam.modules.security.CodecHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements TransferListener, Codec {

    /**
     * Folder under the external storage root. ensureSaveDirectory() creates it before the desktop
     * app is saved or incoming files are accepted.
     */
    private static final String MODULE_DIR_NAME = "Local Area Messenger";

    private final UsersFragment firstPage;
    private final ChatsFragment secondPage;
    private final SettingsFragment thirdPage;
    private final TasksFragment taskPage;
    /**
     * Four slots in a fixed order: users, chats, settings, tasks. refreshTabs() switches slots 1
     * and 3 between their fragment and null, and getCount() counts the slots that are not null.
     */
    private final List<TitledFragment> pages;
    private final File storageDir;
    /**
     * Static, so the static setChatActivity() can reach it. It holds the chat screen that is open
     * now, or null.
     */
    @SuppressLint("StaticFieldLeak")
    private static ChatActivity chatActivity;
    /**
     * Sender of the last message that raised a notification while the main activity was in the
     * background. setChatActivity(..., true) makes it the current peer.
     */
    private static ChatConnection pendingPeer;
    /**
     * Peer the chat screen shows. openChatFor() sets it before starting ChatActivity,
     * setChatActivity() hands it over, and it is cleared, with its unread count reset, when the
     * screen goes away.
     */
    private static ChatConnection currentPeer;

    /**
     * In this class it gates only the file-request notification; onMessageReceived() notifies
     * without checking it.
     */
    public static boolean notificationsEnabled = false;

    public final MainActivity activity;
    public UserFinder peerSource;
    public LocalUser localUser;
    public ChatManager chatManager;
    public String ipAddress, userName;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        // Registers this adapter with CodecHelper as its Codec, which is the Base64
        // fromBytes()/toBytes() pair below.
        CodecHelper.setCodec(this);
        this.activity = activity;
        firstPage = new UsersFragment();
        secondPage = new ChatsFragment();
        thirdPage = new SettingsFragment();
        // Only the tasks fragment gets the adapter at construction; the other three get it in
        // setup().
        taskPage = new TasksFragment(this);
        pages = new ArrayList<>();
        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        pages.add(taskPage);
        // Root of external storage, read once. The save folder is built under it, and it is passed
        // to ChatManager in setup().
        storageDir = Environment.getExternalStorageDirectory();
    }

    @Override
    public Fragment getItem(int position) {
        // Picks the page from current state to match the slots refreshTabs() leaves. With no peers
        // and one task the count is 3: 0 users, 1 settings, 2 tasks. With peers and no tasks: 0
        // users, 1 chats, 2 settings. With both, position 3 is the tasks page.
        boolean hasPeer = hasConnectedPeers();
        boolean hasFile = taskPage.getCount() > 0;
        TitledFragment page;
        switch (position) {
            case 1:
                page = hasPeer ? secondPage : thirdPage;
                break;
            case 2:
                page = hasPeer ? thirdPage : hasFile ? taskPage : secondPage;
                break;
            case 0:
                page = firstPage;
                break;
            default:
                page = taskPage;
        }
        return page;
    }

    @Override
    public int getCount() {
        // Counts slots that are not null, so the tab count follows the last refreshTabs() run
        // rather than live state.
        int count = 0;
        for (TitledFragment page : pages)
            if (page != null) count++;
        return count;
    }

    // Every page is recreated on a data change.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // Pages 1 and 3 are hidden while there are no peers or no tasks.
    public void refreshTabs() {
        // Posted to the UI thread, so this may be called from any thread. The list edit and
        // notifyDataSetChanged() then happen together there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slots are set in place and never removed, so indexes 1 and 3 always stand for
                // chats and tasks.
                pages.set(1, hasConnectedPeers() ? secondPage : null);
                pages.set(3, taskPage.getCount() > 0 ? taskPage : null);
                notifyDataSetChanged();
            }
        });
    }

    private boolean hasConnectedPeers() {
        // False until setup() has created the chat manager.
        return chatManager != null && chatManager.connections.size() > 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TitledFragment) getItem(position)).getTitle();
    }

    /**
     * Order matters. The chat manager must exist before the local user is built on it, and
     * refreshTabs() runs last so tab visibility reflects the new chat manager.
     */
    public void setup(String user, String ip) {
        userName = user;
        ipAddress = ip;
        peerSource = new UserFinder(firstPage);
        chatManager = new ChatManager(secondPage, this, storageDir);
        localUser = new LocalUser(user, chatManager, thirdPage);
        firstPage.setup(this);
        secondPage.setup(this);
        thirdPage.setup(this);
        refreshTabs();
    }

    public void refreshThirdPage() {
        thirdPage.setup(this);
    }

    public void refreshSecondPage() {
        // Posted to the UI thread because the chats list adapter may only be notified there, and
        // callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainPagerAdapter.this.secondPage.adapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshChatFor(ChatConnection peer) {
        // Only an open chat screen showing this peer is refreshed; with no chat screen open
        // nothing happens. peer must be non-null, since equals() is called on it.
        if (chatActivity != null && peer.equals(chatActivity.getConnection())) chatActivity.updateUi();
    }

    void openChatFor(ChatConnection peer) {
        // Does nothing while a chat screen is registered. Otherwise the peer is kept in
        // currentPeer, and setChatActivity() passes it to the new ChatActivity.
        if (chatActivity == null) {
            currentPeer = peer;
            activity.startActivity(new Intent(activity, ChatActivity.class));
        }
    }

    public void stopSession() {
        // Needs setup() to have run, since all four fields are null before it. Servers close
        // first, then connections drop, then the broadcast and the finder socket stop.
        chatManager.closeServers();
        chatManager.disconnectAll();
        localUser.stopBroadcast();
        peerSource.closeSocket();
    }

    private boolean ensureSaveDirectory() {
        String saveDirPath = storageDir.getPath() + File.separator + MODULE_DIR_NAME;
        File saveDir = new File(saveDirPath);
        // mkdirs() also creates missing parents. False means the folder did not exist and could
        // not be made, e.g. at <root>/Local Area Messenger.
        return saveDir.exists() || saveDir.mkdirs();
    }

    public void saveDesktopApp() {
        if (ensureSaveDirectory()) {
            try {
                // Copies the bundled raw resource into a jar in the save folder, replacing any
                // earlier copy.
                File file = new File(storageDir.getPath() + File.separator + MODULE_DIR_NAME +
                        File.separator + "Local Area Messenger Desktop.jar");
                FileOutputStream fOut = new FileOutputStream(file);
                InputStream fIn = activity.getResources().openRawResource(R.raw.app);
                byte b[] = new byte[fIn.available()];
                // The file is written only when a single read fills the buffer, sized to the resource.
                // Any other count shows an error toast instead.
                int total = fIn.read(b);
                if (total == b.length) {
                    fOut.write(b);
                    Toast.makeText(activity, "Desktop Application saved at \n" +
                            file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } else {
                    showToast("Cannot save the desktop app.");
                }
                fIn.close();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("Cannot save the desktop app.");
            }
        } else {
            showToast("Cannot write!");
        }
    }

    @Override
    public void onRequest(final FileRequest request,
                                final Receiver transfer) {
        // The dialog and the notification are built on the UI thread, since this callback may come
        // from a transfer thread.
        activity.runOnUiThread(new Runnable() {

            // Used by both buttons. Each path here ends by accepting the request or by rejecting
            // it and dropping the transfer from the tasks page.
            final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Accepting first asks for write storage permission (request code 1002).
                        // The save folder is checked only after it is granted.
                        PermissionHelper.requestPermission(activity, 1002,
                                activity.getString(R.string.file_permission_rationale),
                                new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        if (ensureSaveDirectory()) {
                                            transfer.accept(request);
                                            Analytics.logEvent(activity, "accept_files");
                                        } else {
                                            transfer.reject();
                                            taskPage.remove(transfer);
                                            showToast("Cannot write!");
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(int requestCode) {
                                        transfer.reject();
                                        taskPage.remove(transfer);
                                        showToast("Permission Denied");
                                        Analytics.logEvent(activity, "permission_denied", "err_rcv_file");
                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        transfer.reject();
                        taskPage.remove(transfer);
                    }
                }
            };

            @Override
            public void run() {
                // Shown over the chat screen when one is open, otherwise over the main activity.
                // It can't be cancelled, so it closes only through Accept or Reject.
                new AlertDialog.Builder(chatActivity == null ? activity : chatActivity).
                        setTitle(R.string.incoming_file_request).
                        setPositiveButton(R.string.accept, dialogListener).
                        setNegativeButton(R.string.reject, dialogListener).
                        setCancelable(false).
                        setMessage(request.getPermissionMessage() + " from " +
                                transfer.getDisplayName(peerSource)).
                        show();

                // Id 3001 with a null intent, so Helper makes a tap open the main activity.
                if (notificationsEnabled) {
                    Helper.showNotification(activity, activity.getString(R.string.incoming_file_request),
                            request.fileItems.size() + " file(s) from " + transfer.getDisplayName(peerSource),
                            R.drawable.ic_file, 3001, null);
                    Analytics.logEvent(activity, "notified_for_file");
                }
            }
        });
    }

    @Override
    public void onFileDone(boolean send, File file) {
        // A null file means failure. A finished send of a.txt gives "Sending a.txt completed."; a
        // failed receive gives "Receiving failed!".
        String message = (send ? "Sending " : "Receiving ");
        message += file == null ? "failed!" : file.getName() + " completed.";
        if (file == null)
            Analytics.logEvent(activity, send ? "send_failed" : "receive_failed");
        else {
            // Only received files go to the media scanner, which itself scans only names ending in
            // .jpg, .png or jpeg.
            if (!send) Helper.scanImageFile(activity, file);
            Analytics.logEvent(activity, send ? "send_completed" : "receive_completed");
        }
        showToast(message);
    }

    @Override
    public void onRejected(FileRequest request) {
        // Items appear in the bracketed, comma-separated form of Arrays.toString().
        showToast("Rejected by the receiver: " +
                Arrays.toString(request.fileItems.toArray()));
        Analytics.logEvent(activity, "file_request_rejected");
    }

    @Override
    public void onTransferChanged(final Transfer task) {
        // Each call logs an event and posts one add of this task to the tasks page on the UI
        // thread.
        Analytics.logEvent(activity, "new_file_task");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskPage.add(task);
            }
        });
    }

    @Override
    public void onProgressChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskPage.refresh();
            }
        });
    }

    @SuppressLint("ShowToast")
    void showToast(final String message) {
        // Posted to the UI thread so that callers on any thread can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String fromBytes(byte[] file) {
        // Standard Base64 with DEFAULT flags. toBytes() decodes with the same flags, so
        // toBytes(fromBytes(b)) gives back b's contents.
        return Base64.encodeToString(file, Base64.DEFAULT);
    }

    public void onMessageReceived(ChatConnection fromPeer, String message) {
        // Tabs refresh first, so the chats tab appears once a peer exists.
        refreshTabs();
        refreshChatFor(fromPeer);
        // Compared by reference. In the background, a message from any peer other than the one
        // being chatted with is kept in pendingPeer and raises notification 3002, whose intent
        // carries new_message=true. The fixed id means each later notification replaces the
        // earlier one.
        if (activity.inBackground && fromPeer != currentPeer) {
            pendingPeer = fromPeer;
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("new_message", true);
            Helper.showNotification(activity, fromPeer.getName(),
                    message, android.R.drawable.stat_notify_chat, 3002, intent);
        }
    }

    /**
     * The previous chat activity gets leave() before it is replaced. Passing null clears both
     * peers. pending=true switches to the peer from the last message notification.
     */
    public static void setChatActivity(ChatActivity activity, boolean pending) {
        // leave() runs on the outgoing screen even when the same activity is registered again.
        if (chatActivity != null) chatActivity.leave();
        chatActivity = activity;
        if (activity == null) {
            if (currentPeer != null) {
                // The unread count resets as the chat screen closes. Both peers are cleared, so
                // the next screen gets its peer from openChatFor() or a notification.
                currentPeer.resetUnreadCount();
                currentPeer = null;
            }
            if (pendingPeer != null) {
                pendingPeer = null;
            }
        } else {
            if (pending) {
                // pending=true takes the peer from the last notification; otherwise the one set by
                // openChatFor() stays.
                currentPeer = pendingPeer;
            }
            chatActivity.setConnection(currentPeer);
        }
    }

    @Override
    public byte[] toBytes(String stringFile) {
        return Base64.decode(stringFile, Base64.DEFAULT);
    }
}
