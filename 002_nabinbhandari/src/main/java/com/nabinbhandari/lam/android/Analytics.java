/*
 * Records analytics events through one shared FirebaseAnalytics instance and attaches an item id
 * and item name to each event. init sets the instance, and so does the first logged event if init
 * has not run yet.
 */
package com.nabinbhandari.lam.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static FirebaseAnalytics analytics;

    static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(Context context, String eventName) {
        logEvent(context, eventName, eventName, eventName);
    }

    public static void logEvent(Context context, String eventName, String id) {
        logEvent(context, eventName, id, id);
    }

    private static void logEvent(Context context, String eventName, String id, String
            name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        // Lets logging work even when it is called before init.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        analytics.logEvent(eventName, bundle);
    }

}
