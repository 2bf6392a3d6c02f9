package com.nabinbhandari.lam.android.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.android.Analytics;
import com.nabinbhandari.lam.android.adapters.ConnectedUserAdapter;
import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.modules.ChatConnection;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nabinbhandari.lam.modules.listeners.PeerListener;

public class ChatsFragment extends TitledFragment implements PeerListener {

    /**
     * Stays null until setup runs.
     */
    public ConnectedUserAdapter adapter;
    private RecyclerView connectedUsersView;
    private MainPagerAdapter controller;
    private UserFinder directory;
    private Runnable refreshTask;

    public void setup(MainPagerAdapter controller) {
        this.controller = controller;
        directory = controller.peerSource;
        controller.chatManager.start();

        adapter = new ConnectedUserAdapter(controller);
        bindRecycler();

        refreshTask = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Called from both setup and view creation, because either may come first. The call made
     * before the recycler view exists throws a NullPointerException, which is ignored.
     */
    private void bindRecycler() {
        try {
            connectedUsersView.setAdapter(adapter);
            connectedUsersView.setLayoutManager(new LinearLayoutManager(getContext()));
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        connectedUsersView = view.findViewById(R.id.connectedUsersView);
        bindRecycler();
        return view;
    }

    @Override
    public String getTitle() {
        String title = "Chats";
        try {
            // A null controller or chat manager also lands in the catch and keeps the plain title.
            int count = controller.chatManager.getUnreadCount();
            // A count of zero keeps the plain title.
            if (count == 0) throw new NullPointerException();
            title = "Chats (" + count + ')';
        } catch (NullPointerException ign) {
        }
        return title;
    }

    /**
     * The open chat is refreshed first, so a NullPointerException from a detached fragment's null
     * activity skips only the posted refresh.
     */
    private void refresh(ChatConnection client, boolean reconnectIfNeeded) {
        try {
            if (reconnectIfNeeded)
                controller.refreshChatFor(client);
            getActivity().runOnUiThread(refreshTask);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onPeerAdded(ChatConnection client) {
        // Same lookup as in the callback below, but this one passes true where that one passes
        // false.
        client.setName(directory.findName(client.address), true);
        refresh(client, false);
        if (adapter.getItemCount() == 1)
            controller.refreshTabs();
    }

    @Override
    public void onPeerUpdated(final ChatConnection client, final String message) {
        controller.onMessageReceived(client, message);
    }

    @Override
    public void onPeerRemoved(ChatConnection client) {
        refresh(client, true);
    }

    @Override
    public void onPeerUpdated(ChatConnection client) {
        client.setName(directory.findName(client.address), false);
        refresh(client, true);
        Analytics.logEvent(controller.activity, "client_reconnected");
    }
}
