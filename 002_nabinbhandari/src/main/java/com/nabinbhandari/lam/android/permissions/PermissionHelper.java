package com.nabinbhandari.lam.android.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for run-time permissions and hands the outcome to a callback, with the request's code.
 */
public class PermissionHelper {

    private static final Map<Integer, PermissionRequest> requests = new HashMap<>();

    /**
     * Grants at once when every permission is held; otherwise asks, first showing the rationale
     * where Android says it should be shown. The answer arrives through onRequestPermissionsResult.
     */
    public static void requestPermission(final Activity activity, final int code, String rationale,
                                         PermissionCallback callback, final String... permissions) {
        boolean granted = true;
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            callback.onPermissionGranted(code);
            return;
        }
        requests.put(code, new PermissionRequest(activity, code, callback));
        if (explain) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, code);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, code);
        }
    }

    /**
     * Call from the activity's onRequestPermissionsResult; results with no pending request are
     * ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int code, String[] permissions,
                                                  int[] grantResults) {
        PermissionRequest request = requests.remove(code);
        if (request == null) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            request.callback.onPermissionGranted(code);
        } else {
            request.callback.onPermissionDenied(code);
        }
    }
}
