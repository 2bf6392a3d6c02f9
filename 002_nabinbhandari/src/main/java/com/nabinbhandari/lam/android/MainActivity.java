/*
 * Hosts the main tabbed screen: a ViewPager driven by MainPagerAdapter, plus account loading,
 * peer-scan timing, notification switching, file-picker results and menu actions. onCreate builds
 * the toolbar and pager first, then loads the account on a worker thread and hands the name and
 * address to the adapter back on the UI thread. Peer scanning runs every 5000 ms while the screen
 * is in front and every 60 000 ms while it is paused, and notificationsEnabled is false only while
 * it is in front. File-picker results arrive under request codes 2001 (send) and 2002 (open), and
 * the static pendingUpload holds the user a send goes to.
 */
package com.nabinbhandari.lam.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nabinbhandari.lam.android.permissions.PermissionCallback;
import com.nabinbhandari.lam.android.permissions.PermissionHelper;
import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.modules.NetUtils;
import com.nabinbhandari.lam.modules.UserFinder;
import com.nabinbhandari.lam.modules.Presence;
import com.nabinbhandari.lam.modules.fileutils.FileItem;
import com.nabinbhandari.lam.modules.fileutils.Sender;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements DialogInterface.OnClickListener {

    /**
     * Read and cleared in onActivityResult when a 2001 result arrives; a result that comes while
     * this is null is ignored.
     */
    public static UserFinder.User pendingUpload;
    /**
     * Starts true and is false only between onResume and the next onPause.
     */
    public boolean inBackground = true;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private String displayName;
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        loadAccount();
        Analytics.init(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,
                android.R.color.primary_text_dark));
        toolbar.showOverflowMenu();

        Drawable menuButton = toolbar.getOverflowIcon();
        if (menuButton != null) {
            menuButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so moving between tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.tab_text_normal),
                ContextCompat.getColor(this, android.R.color.primary_text_dark));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,
                android.R.color.primary_text_dark));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    private void loadAccount() {
        // Reads the local IP address and the Bluetooth name off the main thread; when there is no
        // Bluetooth name, the IP address doubles as the display name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                accountId = NetUtils.getLocalIpAddress();
                displayName = Helper.getBluetoothName();
                if (displayName == null)
                    displayName = accountId;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker thread writes both values, and they are read here on the UI
                        // thread after the runOnUiThread hop and a further 100 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pagerAdapter.setup(displayName, accountId);
                            }
                        }, 100);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Sure to Exit?")
                .setPositiveButton("Exit", this)
                .setNeutralButton("Minimize", this)
                .show();
    }

    /**
     * The positive button exits. The neutral button logs "minimize" and moves the task to the
     * back, and any other button does nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            Analytics.logEvent(this, "minimize");
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onPause() {
        inBackground = true;
        // When the screen is finishing, the interval is left unchanged. Otherwise peers are
        // scanned once a minute (60 * 1000 ms) while it is hidden, and a NullPointerException from
        // a still-null adapter or peerSource is swallowed.
        if (!isFinishing()) {
            try {
                pagerAdapter.peerSource.setScanInterval(60 * 1000L);
            } catch (NullPointerException ignored) {
            }
        }
        MainPagerAdapter.notificationsEnabled = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        pagerAdapter.stopSession();
        // Ends this app's own process after the adapter's stopSession() has run.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;

        // Now that the screen is in front, it refreshes the tabs and cancels every notification
        // this app has posted.
        pagerAdapter.refreshTabs();
        MainPagerAdapter.notificationsEnabled = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Network and presence checks run on a worker thread, and any NullPointerException from
        // adapter fields that are still null ends the block quietly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // While the screen is in front, peers are scanned every 5 seconds instead of
                    // every minute.
                    pagerAdapter.peerSource.setScanInterval(5000L);

                    // Tries again to go ONLINE if the local user's earlier broadcast failed.
                    if (pagerAdapter.localUser.isBroadcastFailed()) {
                        System.err.println("Retrying to become online..");
                        pagerAdapter.localUser.setPresence(Presence.ONLINE);
                    }
                    String address = NetUtils.getLocalIpAddress();
                    // The stored ipAddress value is replaced, and refreshThirdPage() called, only when the new
                    // value differs.
                    if (!pagerAdapter.ipAddress.equals(address)) {
                        pagerAdapter.ipAddress = address;
                        pagerAdapter.refreshThirdPage();
                    }
                    // The second page refreshes on every resume, while the third refreshes only
                    // when the address has changed.
                    pagerAdapter.refreshSecondPage();
                } catch (NullPointerException ignored) {

                }
            }
        }).start();

        Helper.hideKeyboardDelayed(this, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void getDesktopApp(MenuItem item) {
        // PermissionHelper gets request code 1003 with this callback. On a grant the adapter saves
        // the desktop app, on a denial a toast is shown, and both outcomes are logged.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                pagerAdapter.saveDesktopApp();
                Analytics.logEvent(MainActivity.this, "get_desktop_app");
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                Toast.makeText(MainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                Analytics.logEvent(MainActivity.this, "permission_denied", "err_desktop_app");
            }
        };
        PermissionHelper.requestPermission(this, 1003,
                    "Permission to access files must be provided in order " +
                    "to save app.", callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void about(MenuItem menuItem) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.about_app))
                .setMessage(R.string.about_description)
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled only when a target user is pending; otherwise a 2001 result falls through and is
        // ignored.
        if (requestCode == 2001 && resultCode == RESULT_OK
                && pendingUpload != null) {
            String errMsg = "";
            boolean gotError = false;
            List<Uri> files = Utils.getSelectedFilesFromResult(data);
            List<FileItem> fileItems = new ArrayList<>();
            // Each chosen Uri becomes a File wrapped in a FileItem, and a file that throws
            // IOException is left out. With three files where the second fails, two FileItems are
            // sent and one toast shows that failure's message; if several fail, only the last
            // message is kept.
            for (Uri file : files) {
                File chosenFile = Utils.getFileForUri(file);
                try {
                    fileItems.add(new FileItem(chosenFile));
                } catch (IOException e) {
                    gotError = true;
                    errMsg = e.getMessage();
                }
            }
            // The Sender gets the pending user's address, the FileItems built above and the
            // adapter, and the adapter is told about the transfer before start().
            Sender uploader = new Sender(pendingUpload.address,
                    fileItems, pagerAdapter);
            pagerAdapter.onTransferChanged(uploader);
            uploader.start();
            Analytics.logEvent(pagerAdapter.activity, "send_files");
            if (gotError) {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
            // Cleared so a later picker result does not go to the same user again.
            pendingUpload = null;
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            List<Uri> list = Utils.getSelectedFilesFromResult(data);
            if (!list.isEmpty()) {
                try {
                    Helper.openFile(this,
                            list.get(0));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unable to open file.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionHelper, the helper that was given the callback in
        // requestPermission.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
