/*
 * Holds one pending permission request: the activity that asked, its request code and the callback
 * to notify.
 */
package com.nabinbhandari.lam.android.permissions;

import android.app.Activity;

class PermissionRequest {

    Activity activity;
    int code;
    PermissionCallback callback;

    PermissionRequest(Activity activity, int code, PermissionCallback callback) {
        this.activity = activity;
        this.code = code;
        this.callback = callback;
    }
}
