/*
 * Lists online users and lets the user start a chat by typing an IP address into a dialog. setup
 * must run to create the controller, adapter and update task. onCreateView may run before or after
 * it, and both call updateRecycler, so the list gets its adapter whichever comes last.
 * onUsersChanged posts the one shared update task to the UI thread, which notifies the adapter.
 * The floating button opens a dialog whose Connect action looks up a hostname and runs a
 * ConnectTask for the typed address.
 */
package com.nabinbhandari.lam.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.android.Analytics;
import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.android.adapters.OnlineUserAdapter;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nabinbhandari.lam.modules.listeners.UsersListener;

public class UsersFragment extends TitledFragment implements View.OnClickListener, UsersListener {

    private MainPagerAdapter controller;
    private RecyclerView onlineUsersView;
    /**
     * Built once in setup and reused, so every onUsersChanged call posts this same runnable.
     */
    private Runnable updateTask;
    private OnlineUserAdapter adapter;

    public void setup(MainPagerAdapter controller) {
        this.controller = controller;
        // Created before updateRecycler runs, so a view made earlier gets this adapter.
        adapter = new OnlineUserAdapter(controller);

        updateRecycler();

        updateTask = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };

        // Posts one adapter update now that the adapter and task exist.
        onUsersChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        // Kept in a field so that a later setup call can still attach the adapter to this view.
        onlineUsersView = view.findViewById(R.id.onlineUsersView);

        view.findViewById(R.id.fab).setOnClickListener(this);

        updateRecycler();
        return view;
    }

    /**
     * Called from setup and from view creation. The null check skips whichever call comes before
     * the view exists, and the layout manager takes the view's own context.
     */
    private void updateRecycler() {
        if (onlineUsersView != null) {
            onlineUsersView.setAdapter(adapter);
            onlineUsersView.setLayoutManager(new LinearLayoutManager(onlineUsersView.getContext()));
        }
    }

    @Override
    public void onClick(View v) {
        // Before setup has run, the button does nothing.
        if (controller != null) {
            // Inflated with no parent, because the dialog's setView supplies the container.
            View view = LayoutInflater.from(controller.activity)
                    .inflate(R.layout.layout_new_client, null, false);
            final EditText ipEditText = view.findViewById(R.id.ipEditText);
            try {
                // Prefill with the own network prefix, e.g. "192.168.1."
                ipEditText.setText(controller.ipAddress
                        .substring(0, controller.ipAddress.lastIndexOf(".") + 1));
            } catch (Exception e) {
                // An address with no dot makes lastIndexOf return -1, which gives an empty prefix.
                // A null address throws and is caught here, which leaves the field blank. In both
                // cases the dialog still opens.
                e.printStackTrace();
            }

            new AlertDialog.Builder(controller.activity)
                    .setTitle("Enter IP Address")
                    .setView(view)
                    .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Surrounding spaces are trimmed before the hostname lookup.
                            String ip = ipEditText.getText().toString().trim();
                            String hostname = controller.peerSource.findName(ip);
                            // Pairs the looked-up hostname with the typed address. This peer is
                            // the only element of the array handed to ConnectTask.
                            final UserFinder.User peer = new UserFinder.User(hostname, ip);
                            new OnlineUserAdapter.ConnectTask(controller)
                                    .execute(new UserFinder.User[]{peer});
                            Analytics.logEvent(controller.activity, "start_chat_fab");
                        }
                    })
                    .show();
        }
    }

    @Override
    public String getTitle() {
        return "Users";
    }

    @Override
    public void onUsersChanged() {
        try {
            // Before the fragment is attached, getActivity() returns null, and the
            // NullPointerException caught below drops this update silently.
            getActivity().runOnUiThread(updateTask);
        } catch (NullPointerException ignored) {
        }
    }

}
