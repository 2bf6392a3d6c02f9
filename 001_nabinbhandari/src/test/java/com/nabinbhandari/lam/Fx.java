package com.nabinbhandari.lam;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Test helper: starts the FX toolkit once per JVM and runs code on the FX thread.
 */
public final class Fx {
    private static boolean started;

    private Fx() {}

    public static synchronized void start() throws InterruptedException {
        if (started) return;
        CountDownLatch latch = new CountDownLatch(1);
        Platform.startup(latch::countDown);
        Platform.setImplicitExit(false);
        latch.await(10, TimeUnit.SECONDS);
        started = true;
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        start();
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Waits until the FX thread has run everything queued so far. */
    public static void settle() throws Exception {
        call(() -> null);
    }

    /** Polls the condition on the FX thread until it holds or the time runs out. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (call(condition)) return true;
            Thread.sleep(100);
        }
        return call(condition);
    }
}
