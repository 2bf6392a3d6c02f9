/*
 * Discovers peers by listening for the UDP name broadcasts on port 9877. Each scan collects one
 * user per sender address for one second and sorts them by name. If the result differs from the
 * current list, it replaces the shared users list and notifies the UsersListener. Scans repeat on
 * a single background thread that sleeps scanInterval between them, and changing the interval
 * replaces that thread. closeSocket makes a running scan fail, which ends that scan thread.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.listeners.UsersListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserFinder {
    /**
     * A CopyOnWriteArrayList, so findName can iterate it while a scan thread replaces its
     * contents.
     */
    public final List<User> users;
    private final UsersListener listener;
    /**
     * Set by the receive thread when its socket is closed under it; scan turns it into an
     * IOException.
     */
    private boolean socketClosed;
    private long scanInterval;
    private DatagramSocket socket;
    private volatile Thread scanThread;

    public UserFinder(final UsersListener usersListener) {
        this.users = new CopyOnWriteArrayList<>();
        this.socketClosed = false;
        this.listener = usersListener;
        // Construction already starts scanning, through setScanInterval.
        setScanInterval(5000);
    }

    public void setScanInterval(long interval) {
        // For example, 500 is refused with an exception, while 1000 is accepted.
        if (interval < 1000) {
            throw new IllegalArgumentException("Scan interval should not be less than 1000 ms.");
        }
        this.scanInterval = interval;
        // Each accepted interval restarts scanning at once rather than after the current sleep.
        startScanning();
        System.err.println("Rescanning restarted at interval of " + interval + "ms.");
    }

    private void startScanning() {
        // The scan this one replaces is interrupted and waited for, so one scan holds the port at a
        // time.
        final Thread previous = scanThread;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing the socket makes a previous scan that is still listening fail its
                    // receive, so the join below does not wait out its second.
                    closeSocket();
                    // The old thread must let go of port 9877 before this one binds it.
                    if (previous != null) previous.join();
                    while (true) {
                        List<User> list = scan();
                        // a scan whose interrupt came while it listened ends here
                        if (scanThread != Thread.currentThread()) break;
                        updateUsers(list);
                        // An interrupt here ends the loop through the catch below.
                        Thread.sleep(scanInterval);
                    }
                } catch (IOException | InterruptedException e) {
                    System.err.println("UsersFinder: " + e.toString());
                }
            }
        });
        // Published before the interrupt, so the old thread sees that it is no longer current when
        // it wakes.
        scanThread = thread;
        if (previous != null) previous.interrupt();
        thread.start();
    }

    public void closeSocket() {
        if (socket != null)
            socket.close();
    }

    /**
     * Listens for broadcast names for one second and returns the users found, sorted by name.
     */
    private List<User> scan() throws IOException {
        final List<User> found = new ArrayList<>();
        socketClosed = false;
        // Binding fails if another scan still holds the port; the join in startScanning keeps
        // scans from overlapping.
        socket = new DatagramSocket(9877);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fifteen bytes, so longer broadcast names are cut to 15 bytes.
                byte[] buffer = new byte[15];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    while (true) {
                        socket.receive(packet);
                        String address = packet.getAddress().getHostAddress();
                        // Only the first packet from each address counts within one scan.
                        if (isNewAddress(address, found)) {
                            // trim removes the space padding left by the fill below, as well as
                            // the zero bytes of a fresh buffer.
                            String name = new String(packet.getData()).trim();
                            found.add(new User(name, address));
                        }
                        // Refilled with spaces so that a shorter next name does not keep the tail
                        // of this one.
                        Arrays.fill(buffer, (byte) ' ');
                        Thread.sleep(10);
                    }
                } catch (IOException e) {
                    // A closed socket ends receive with an IOException; the flag hands this to
                    // scan.
                    socketClosed = true;
                } catch (InterruptedException e) {
                }
            }
        });
        thread.start();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        // The receive call does not end on interrupt; closing the socket below is what stops it.
        if (thread.isAlive())
            thread.interrupt();
        // When the socket was closed from outside, the scan fails instead of returning a partial
        // list.
        if (socketClosed)
            throw new IOException("Socket closed.");
        // Frees the port for the next scan and unblocks receive so that the join can return.
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        // Sorted by name through compareTo, so equal sets of users always arrive in the same order
        // for updateUsers.
        Collections.sort(found);
        return found;
    }

    /**
     * Notifies only when the length or any position differs; for example, the same three users in
     * the same order cause no notification.
     */
    private void updateUsers(List<User> list) {
        boolean notify = false;

        if (users.size() == list.size()) {
            for (int i = 0; i < list.size(); i++) {
                User user = list.get(i);
                if (!user.equals(users.get(i))) {
                    notify = true;
                    break;
                }
            }
        } else {
            notify = true;
        }

        if (!notify) return;

        users.clear();
        users.addAll(list);
        listener.onUsersChanged();
    }

    private boolean isNewAddress(String address, List<User> list) {
        for (User user : list)
            if (user.address.equals(address))
                return false;
        return true;
    }

    /**
     * Returns the first name seen at that address in the last accepted list, or null.
     */
    public String findName(String address) {
        for (User user : users)
            if (user.address.equals(address))
                return user.name;
        return null;
    }

    /**
     * Two users are equal only when both address and name match, but ordering uses the name alone,
     * so two users with the same name compare as 0 without being equal.
     */
    public static class User implements Comparable<User> {
        public final String address;
        private final String name;

        public User(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof User) {
                User other = (User) obj;
                return address.equals(other.address) && name.equals(other.name);
            }
            return false;
        }

        @Override
        public int compareTo(User other) {
            return compareName(other);
        }

        public int compareName(User other) {
            return name.compareTo(other.name);
        }
    }
}
