package com.nabinbhandari.lam.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nabinbhandari.lam.android.R;
import com.nabinbhandari.lam.android.Analytics;
import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.modules.LocalUser;
import com.nabinbhandari.lam.modules.Presence;
import com.nabinbhandari.lam.modules.listeners.PresenceListener;

public class SettingsFragment extends TitledFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener, PresenceListener {

    private MainPagerAdapter controller;
    private EditText nameEditText;
    private TextView ipTextView;
    private RadioGroup presenceGroup;
    private LocalUser presenceStore;
    private Runnable updateTask;

    /**
     * Ends by posting an update so the form shows the current name, IP and presence if the view is
     * already there.
     */
    public void setup(final MainPagerAdapter controller) {
        this.controller = controller;

        presenceStore = controller.localUser;
        presenceStore.setName(controller.userName);

        updateTask = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                nameEditText.setText(controller.userName);
                // Puts the cursor after the last character of the name.
                nameEditText.setSelection(controller.userName.length());
                ipTextView.setText("IP Address: " + controller.ipAddress);
                // Any presence other than ONLINE or INVISIBLE checks the offline button.
                presenceGroup.check(presenceStore.getPresence() == Presence.ONLINE ? R.id.onlineRadioButton :
                        presenceStore.getPresence() == Presence.INVISIBLE ? R.id.invisibleRadioButton : R.id.offlineRadioButton);
            }
        };
        postUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        nameEditText = view.findViewById(R.id.newNameEditText);
        ipTextView = view.findViewById(R.id.ipTextView);

        view.findViewById(R.id.changeNameButton).setOnClickListener(this);
        view.findViewById(R.id.exitButton).setOnClickListener(this);
        nameEditText.setOnEditorActionListener(this);
        presenceGroup = view.findViewById(R.id.presenceRadioGroup);
        presenceGroup.setOnCheckedChangeListener(this);

        // Posted again after inflation, because setup may have run before these views existed.
        postUpdate();
        return view;
    }

    @Override
    public String getTitle() {
        return "Settings";
    }

    /**
     * A NullPointerException, such as when getActivity() yields null, drops the update silently.
     */
    private void postUpdate() {
        try {
            getActivity().runOnUiThread(updateTask);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the name field counts as a change-name click. Returning true
        // consumes the event.
        if (v.getId() == R.id.newNameEditText)
            onClick(v);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changeNameButton || v.getId() == R.id.newNameEditText) {
            String name = nameEditText.getText().toString();
            // An unchanged name skips the save, the toast and the change_name event, but the call
            // after this block still runs.
            if (!name.equals(controller.userName)) {
                controller.userName = name;
                controller.refreshThirdPage();
                Toast.makeText(getContext(), "Name changed successfully.", Toast.LENGTH_SHORT).show();
                Analytics.logEvent(controller.activity, "change_name");
            }
            Helper.hideKeyboardDelayed(controller.activity, 0);
        } else if (v.getId() == R.id.exitButton) {
            controller.activity.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unmatched id leaves presence null, and that null is passed on to the store.
        Presence presence = null;
        switch (checkedId) {
            case R.id.onlineRadioButton:
                presence = Presence.ONLINE;
                break;
            case R.id.invisibleRadioButton:
                presence = Presence.INVISIBLE;
                break;
            case R.id.offlineRadioButton:
                presence = Presence.OFFLINE;
                break;
        }
        presenceStore.setPresence(presence);
    }

    @Override
    public void onPresence(Presence presence) {
        postUpdate();
        Analytics.logEvent(controller.activity, "change_presence");
    }
}
