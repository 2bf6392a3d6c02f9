/*
 * Shows one chat conversation: it displays the connection's history and status, and sends typed
 * messages on a background AsyncTask. The connection arrives through setConnection after onCreate
 * has registered this screen with MainPagerAdapter, and a null connection closes the screen.
 * updateUi must not run before a connection is set, because the runnable reads it directly.
 * Pausing clears the connection's unread count, and onDestroy drops the adapter's reference to
 * this screen unless leave() closed it.
 */
package com.nabinbhandari.lam.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.modules.ChatConnection;

import java.io.IOException;

public class ChatActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    private TextView statusView;
    private EditText messageLog;
    private EditText messageInput;
    private ChatConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        statusView = findViewById(R.id.statusTextView);
        messageLog = findViewById(R.id.messageLogDisplay);
        messageInput = findViewById(R.id.messageEditText);

        messageInput.setOnEditorActionListener(this);

        // Registers this screen with the adapter; the flag is true when the launching intent
        // carries a "new_message" extra.
        MainPagerAdapter.setChatActivity(this, getIntent().hasExtra("new_message"));
    }

    public void setConnection(ChatConnection connection) {
        if (connection != null) {
            this.connection = connection;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(connection.getName());
            updateUi();
        } else {
            finish();
        }
    }

    public ChatConnection getConnection() {
        return connection;
    }

    public void updateUi() {
        // Goes through runOnUiThread so callers on background threads can ask for a refresh too.
        runOnUiThread(updateRunnable);
    }

    private final Runnable updateRunnable = new Runnable() {
        public void run() {
            String newLog = connection.getHistory();
            messageLog.setText(newLog);
            messageLog.setSelection(newLog.length()); // move cursor to end
            statusView.setText(connection.getStatus());
        }
    };

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // A hardware Enter reports its action on key down and again on key up: the up is only
        // reported as handled, so the message is sent once.
        if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true;
        if (textView.getId() == R.id.messageEditText) {
            sendMessage(textView);
        }
        Helper.hideKeyboardDelayed(this, 0);
        return true;
    }

    public void sendMessage(View v) {
        String message = messageInput.getText().toString();
        // Input made only of whitespace counts as empty, so "   " clears the field, shows an error
        // and sends nothing.
        if (message.trim().equals("")) {
            messageInput.setError("Enter some message to send!");
            messageInput.setText("");
        } else {
            // The send runs off the main thread because connection.sendMessage can block on I/O
            // and throw IOException.
            new SendMessageTask().execute(message);
        }
    }

    /**
     * Returns true when sendMessage finished without IOException. onPostExecute then refreshes the
     * log and clears the input, or else keeps the typed text and shows a disconnected error.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        protected Boolean doInBackground(String... messages) {
            try {
                connection.sendMessage(messages[0]);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        protected void onPostExecute(Boolean delivered) {
            if (delivered) {
                updateUi();
                messageInput.setText("");
            } else {
                messageInput.setError("User is disconnected.");
            }
        }
    };

    /**
     * Set to false only by leave(), which makes onDestroy skip the MainPagerAdapter.setChatActivity(null, false)
     * call.
     */
    private boolean finishOnDestroy = true;

    /**
     * Clears the flag before finish() so the onDestroy that follows sees it as false.
     */
    public void leave() {
        finishOnDestroy = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (finishOnDestroy) {
            MainPagerAdapter.setChatActivity(null, false);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // connection is still null if setConnection was never called.
        if (connection != null) {
            connection.resetUnreadCount();
        }
        // MainPagerAdapter.notificationsEnabled stays true while this screen is paused and is reset to false in onResume.
        MainPagerAdapter.notificationsEnabled = true;
    }

    @Override
    protected void onResume() {
        MainPagerAdapter.notificationsEnabled = false;
        super.onResume();
    }
}
