/*
 * Shows the chat connections as list rows, each with the name plus any unread count, the peer's
 * address and port, and an online or offline icon. The adapter reads the ChatManager's own
 * connections list, so the row count and contents follow whatever the manager has added or removed
 * when the list is next redrawn. Tapping a row clears its unread count, redraws the list and opens
 * that chat. Tapping its disconnect button closes and removes the connection and rebuilds the
 * pager tabs.
 */
package com.nabinbhandari.lam.android.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.modules.ChatConnection;
import com.nabinbhandari.lam.modules.ChatManager;

import java.util.List;

public class ConnectedUserAdapter extends RecyclerView.Adapter<ConnectedUserAdapter.ConnectedUserHolder> {
    private final MainPagerAdapter pagerAdapter;
    private final ChatManager chatManager;
    /**
     * The same list object as chatManager.connections, not a copy, so getItemCount and get see the
     * manager's changes directly.
     */
    private final List<ChatConnection> connections;

    public ConnectedUserAdapter(MainPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        this.chatManager = this.pagerAdapter.chatManager;
        this.connections = chatManager.connections;
    }

    @Override
    public ConnectedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connected_user, parent, false);
        // The holder wraps the view found by id inside the inflated layout, so itemView is that
        // view, and bind attaches the row click listener to it.
        return new ConnectedUserHolder(v.findViewById(R.id.connectedUserView));
    }

    @Override
    public void onBindViewHolder(ConnectedUserHolder holder, int position) {
        View view = holder.itemView;
        TextView nameView = view.findViewById(R.id.nameTextView);
        TextView ipText = view.findViewById(R.id.ipTextView);
        ImageView statusIndicator = view.findViewById(R.id.statusIndicator);
        ChatConnection connection = connections.get(position);
        // Binding first points the holder's clicks at this position's connection, because holders
        // are reused for different rows as the list scrolls.
        holder.bind(connection);
        int unread = connection.getUnreadCount();
        // For an unread count of 3 the row reads "name (3)". A count of zero shows the plain name.
        if (unread > 0) {
            nameView.setText(connection.toString() + " (" + unread + ")");
        } else {
            nameView.setText(connection.toString());
        }
        ipText.setText(connection.address + ":" + connection.port);
        Context context = statusIndicator.getContext();
        // Uses the platform's presence drawables, chosen by the connection's current connected
        // flag at bind time.
        statusIndicator.setImageDrawable(ContextCompat.getDrawable(context,
                connection.isConnected() ? android.R.drawable.presence_online : android.R.drawable.presence_offline));
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    class ConnectedUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ChatConnection connection;

        private ConnectedUserHolder(View view) {
            super(view);
        }

        private void bind(ChatConnection connection) {
            this.connection = connection;
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.disconnectButton).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The disconnect button is matched by id before the row itself, so a tap on the button
            // never also opens the chat.
            if (v.getId() == R.id.disconnectButton) {
                chatManager.disconnect(connection);
                pagerAdapter.refreshTabs();
            } else if (v.equals(itemView)) {
                // The count is reset before the redraw so that the rebound row drops its "(n)"
                // suffix.
                connection.resetUnreadCount();
                ConnectedUserAdapter.this.notifyDataSetChanged();
                pagerAdapter.openChatFor(connection);
            }
        }
    }

}
