package com.nabinbhandari.lam.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that need the running app: starts it before each test and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected App app;

    @Before
    public void startApp() throws Exception {
        app = App.start();
    }

    @After
    public void stopApp() throws Exception {
        app.stop();
    }
}
