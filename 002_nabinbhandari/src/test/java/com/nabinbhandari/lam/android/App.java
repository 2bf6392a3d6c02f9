package com.nabinbhandari.lam.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.nabinbhandari.lam.android.adapters.MainPagerAdapter;
import com.nabinbhandari.lam.modules.UserFinder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts MainActivity from its launcher intent, as Android does, and runs the main
 * looper until a condition holds.
 */
public final class App {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final MainPagerAdapter pager;

    private App() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.nabinbhandari.lam.android", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        pager = (MainPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        // loadAccount hands the name to the pager from a thread, 100 ms after posting.
        if (!waitFor(() -> pager.chatManager != null, 10000)) throw new AssertionError("no setup");
    }

    public static App start() throws Exception {
        return new App();
    }

    /** Runs the main looper in steps of 50 ms until the condition holds or the time is up. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return condition.call();
    }

    /**
     * Ends the activity, which stops the servers, the broadcast and the scan. A scan thread that
     * was asleep when its socket closed goes on (the app's process ends there on a device), so it
     * is interrupted until it stops, leaving port 9877 to the next app of this JVM.
     */
    public void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        for (int i = 0; i < 100 && interruptScans(); i++) {
            // A scan that bound its socket after stopSession closed the last one, and then ended
            // without closing it, would hold the port for good: it is closed here.
            pager.peerSource.closeSocket();
            Thread.sleep(50);
        }
    }

    private static boolean interruptScans() {
        boolean found = false;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(UserFinder.class.getName())) {
                    thread.getKey().interrupt();
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
