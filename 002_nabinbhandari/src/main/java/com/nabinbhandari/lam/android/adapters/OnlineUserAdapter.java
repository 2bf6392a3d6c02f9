/*
 * Lists the users found on the network and lets the user start a chat with one or send files to
 * one. A row tap runs ConnectTask, which connects through the ChatManager off the main thread. On
 * success it switches to the second page and opens the chat, and on failure it logs an event and
 * shows an error toast. The send-file button asks for storage write permission with request code
 * 1001. Once that is granted, it opens a multi-select file picker with request code 2001 and
 * leaves the chosen user in MainActivity.pendingUpload.
 */
package com.nabinbhandari.lam.android.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nabinbhandari.lam.android.permissions.PermissionCallback;
import com.nabinbhandari.lam.android.permissions.PermissionHelper;
import com.nabinbhandari.lam.android.Analytics;
import com.nabinbhandari.lam.android.MainActivity;
import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.modules.ChatConnection;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserAdapter.OnlineUserHolder> {
    private final MainPagerAdapter pagerAdapter;
    private final List<UserFinder.User> peers;

    public OnlineUserAdapter(MainPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        // This is the peer source's own list, so rows reflect its current contents rather than a
        // snapshot.
        peers = pagerAdapter.peerSource.users;
    }

    @Override
    public OnlineUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_user, parent, false);
        return new OnlineUserHolder(v.findViewById(R.id.onlineUserView));
    }

    @Override
    public void onBindViewHolder(OnlineUserHolder holder, int position) {
        View view = holder.itemView;
        TextView nameView = view.findViewById(R.id.nameTextView);
        TextView ipText = view.findViewById(R.id.ipTextView);
        // If the shared list has shrunk since the item count was taken, get throws. The exception
        // is printed and the reused row keeps whatever it showed before.
        try {
            UserFinder.User peer = peers.get(position);
            holder.bind(peer);
            nameView.setText(peer.toString());
            ipText.setText(peer.address);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return peers.size();
    }

    /**
     * A static class, so the task holds only the pager adapter and no reference to a row holder.
     */
    public static class ConnectTask extends AsyncTask<UserFinder.User, Void, ChatConnection> {
        private final MainPagerAdapter pagerAdapter;

        public ConnectTask(MainPagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        @Override
        protected ChatConnection doInBackground(UserFinder.User... peers) {
            // Only the first argument is used. The holder always executes the task with exactly
            // one user.
            UserFinder.User peer = peers[0];
            // This is a blocking network call, which is why it runs in the background step. It
            // returns null when the handshake fails, and otherwise an existing or new connection.
            return pagerAdapter.chatManager.connect(peer);
        }

        @Override
        protected void onPostExecute(ChatConnection chatConnection) {
            // onPostExecute runs on the main thread, so the toast and page changes below are made
            // there.
            onConnected(chatConnection);
        }

        protected void onConnected(ChatConnection connection) {
            if (connection == null) {
                Analytics.logEvent(pagerAdapter.activity, "unable_to_connect");
                Toast.makeText(pagerAdapter.activity, "Error: Unable to connect.",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The tabs are rebuilt only when exactly one connection exists, as after the first
                // connection or after reconnecting the sole entry. With more connections, only the
                // second page's content is refreshed.
                if (pagerAdapter.chatManager.connections.size() == 1) {
                    pagerAdapter.refreshTabs();
                }
                pagerAdapter.refreshSecondPage();
                // Page index 1 is the second page, the one refreshSecondPage updates.
                pagerAdapter.activity.selectPage(1);
                pagerAdapter.openChatFor(connection);
            }
        }
    }

    class OnlineUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private UserFinder.User peer;

        private OnlineUserHolder(View view) {
            super(view);
        }

        private void bind(UserFinder.User peer) {
            this.peer = peer;
            itemView.findViewById(R.id.sendFileButton).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sendFileButton) {
                // The callback decides what follows. If permission is granted the picker opens; if
                // it is denied, a toast is shown and the denial is logged under "err_send_files".
                PermissionHelper.requestPermission(pagerAdapter.activity, 1001, pagerAdapter.activity.getString(R.string.file_permission_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        startFilePicker(pagerAdapter.activity);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        pagerAdapter.showToast("Permission Denied");
                        Analytics.logEvent(pagerAdapter.activity, "permission_denied", "err_send_files");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (v.equals(itemView)) {
                new ConnectTask(pagerAdapter).execute(peer);
                Analytics.logEvent(pagerAdapter.activity, "start_chat");
            }
        }

        private void startFilePicker(Context context) {
            Intent i = new Intent(context, FilePickerActivity.class);
            // The picker allows several files, lets only files be picked, and starts at the root
            // of external storage.
            i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
            i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
            i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
            pagerAdapter.activity.startActivityForResult(i, 2001);
            // The target user is kept in a static field because the picker's result for request
            // 2001 comes back to the activity later, after this line has run.
            MainActivity.pendingUpload = peer;
        }
    }

}
