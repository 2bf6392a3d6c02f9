/*
 * Static Android helpers: read the Bluetooth device name, open a file URI in another app, add
 * images to the media store, hide the soft keyboard after a delay, and post notifications. The
 * class has no fields, so each call stands alone on the context it is given.
 */
package com.nabinbhandari.lam.android.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nabinbhandari.lam.android.MainActivity;

import java.io.File;

public class Helper {

    public static String getBluetoothName() {
        // Any failure gives null, including a device without Bluetooth, where getDefaultAdapter()
        // returns null.
        try {
            return BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static void openFile(Context context, Uri fileUri) {
        try {
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW, fileUri);
            // The read grant lets the viewing app open a content URI such as one from
            // FileProvider.
            openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            // Rethrown with a fixed message so callers can fall back; any other failure ends in a
            // toast instead.
            throw new ActivityNotFoundException("Unable to open file.");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to open file!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void scanImageFile(Context context, File image) {
        String name = image.getName();
        // Case-sensitive suffix test: photo.JPG is skipped, while any name ending in jpeg, with or
        // without a dot, is scanned.
        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith("jpeg")) {
            MediaScannerConnection.scanFile(context, new String[]{image.getAbsolutePath()},
                    null, null);
        }
    }

    public static void hideKeyboardDelayed(final Activity activity, int delayMilis) {
        // The Handler binds to the calling thread's Looper, so call this from the UI thread. Focus
        // is read when the delay ends; with nothing focused, nothing is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }, delayMilis);
    }

    public static void showNotification(Context context, String title, String message, int icon,
                                        int notificationId, Intent intent) {
        // With no intent, a tap launches MainActivity the way the launcher would.
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        // notificationId also serves as the PendingIntent request code, so each id keeps its own
        // intent. FLAG_UPDATE_CURRENT updates the extras when an id is reused.
        PendingIntent resultIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Pattern {100, 100} waits 100 ms, then vibrates 100 ms. Auto-cancel removes the
        // notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setVibrate(new long[]{100, 100})
                .setContentIntent(resultIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Reusing an id replaces the earlier notification with that id.
        manager.notify(notificationId, builder.build());
    }
}
