package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.listeners.Callback;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsersFinder {
    long scanInterval;
    private final Callback listener;
    public final List<User> users = new ArrayList<>();
    DatagramSocket socket;
    boolean socketClosed = false;

    public UsersFinder(Callback listener) {
        this.listener = listener;
        setScanInterval(5000);
    }

    /**
     * Determines the time interval between each scan thread run.
     *
     * @param scanInterval the interval in milliseconds. It must not be
     *                     less than 1000.
     */
    public void setScanInterval(long scanInterval) {
        if (scanInterval < 1000)
            throw new IllegalArgumentException("Scan interval should " +
                    "not be less than 1000 ms.");
        this.scanInterval = scanInterval;
        startScanTask();
        System.err.println("Rescanning restarted at interval of " +
                scanInterval + "ms.");
    }

    private void startScanTask() {
        new Thread(new ScanTask(this)).start();
    }

    /**
     * Closes the scanning socket, if any.
     */
    public void close() {
        if (socket != null)
            socket.close();
    }

    final List<User> scan() throws IOException {
        List<User> found = new ArrayList<User>();
        socketClosed = false;

        //listen for broadcasts from other users
        socket = new DatagramSocket(9877);

        Thread receiver = new Thread(new UserDiscoveryReceiver(this, found));
        receiver.start();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            //do nothing :P
        }
        //stop if receiving.
        if (receiver.isAlive())
            receiver.interrupt();
        if (socketClosed)
            throw new IOException("Socket closed.");
        socket.close();
        try {
            receiver.join();
        } catch (InterruptedException e) {
            //sort what was found
        }

        Collections.sort(found);

        return found;
    }

    /**
     * If the old users list and new users list match, then don't notify.
     *
     * @param found new users list.
     */
    void updateUsers(List<User> found) {
        boolean shouldNotify = false;
        if (users.size() == found.size()) {
            for (int i = 0; i < found.size(); ++i) {
                User newUser = found.get(i);
                User oldUser = users.get(i);

                if (!newUser.equals(oldUser)) {
                    shouldNotify = true;
                    break;
                }
            }
        } else
            shouldNotify = true;

        if (shouldNotify) {
            users.clear();
            users.addAll(found);
            listener.onComplete();
        }
    }

    final boolean isNewHost(String ip, List<User> found) {
        for (User user : found) {
            if (user.ipAddress.equals(ip))
                return false;
        }
        return true;
    }

    /**
     * Get the name of the user with this IP address, only if the user is
     * connected on same network.
     */
    public String getUserName(String ipAddress) {
        for (User user : users) {
            if (user.ipAddress.equals(ipAddress))
                return user.name;
        }
        return null;
    }
}
