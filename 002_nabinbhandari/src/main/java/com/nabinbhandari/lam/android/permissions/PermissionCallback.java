/*
 * Receives the outcome of a permission request, identified by its request code.
 */
package com.nabinbhandari.lam.android.permissions;

public interface PermissionCallback {

    void onPermissionGranted(int code);

    void onPermissionDenied(int code);
}
