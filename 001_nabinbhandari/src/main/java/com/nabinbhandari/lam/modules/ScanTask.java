/*
 * Loops scanning for users, passing each result to updateUsers and sleeping for the finder's scan
 * interval. It closes any earlier scanning socket first, and any IOException or interrupt ends the
 * loop.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.util.List;

class ScanTask implements Runnable {
    final UsersFinder finder;

    ScanTask(UsersFinder finder) {
        this.finder = finder;
    }

    @Override
    public void run() {
        try {
            finder.close();
            while (true) {
                List<User> users = finder.scan();
                finder.updateUsers(users);
                Thread.sleep(finder.scanInterval);
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("UsersFinder: " + e.toString());
        }
    }
}
