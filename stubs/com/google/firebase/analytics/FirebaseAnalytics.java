/*
 * STAND-IN, not the real service: a plain replacement for Firebase Analytics, whose served builds
 * all need AndroidX, whose resources clash with the support library this app uses. It only records
 * each logged event as a log line (tag "FirebaseAnalytics"), so the app's analytics calls run.
 * Listed in the README.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
