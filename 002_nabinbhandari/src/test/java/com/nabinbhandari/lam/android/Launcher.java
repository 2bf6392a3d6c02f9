package com.nabinbhandari.lam.android;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host would, and no more: Robolectric builds MainActivity from its
 * launcher intent, the main looper runs for the seconds given in -Dlaunch.seconds (default 10),
 * then what the screen shows is printed. Not a test; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        App app = App.start();
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "10"));
        App.waitFor(() -> false, seconds * 1000);
        View screen = app.activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        TabLayout tabs = (TabLayout) app.activity.findViewById(R.id.tabLayout);
        System.out.println("== " + app.activity.getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        print(app.activity.findViewById(R.id.toolbar), "");
        print(app.activity.findViewById(R.id.viewPager), "");
        app.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText()
                    + (view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
