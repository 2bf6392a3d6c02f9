/*
 * Collects users from broadcast datagrams on the finder's socket during one scan, keeping one
 * entry per sender IP, until the socket closes or the thread is interrupted.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.List;

class UserDiscoveryReceiver implements Runnable {
    final List<User> found;
    final UsersFinder finder;

    UserDiscoveryReceiver(UsersFinder finder, List<User> found) {
        this.finder = finder;
        this.found = found;
    }

    @Override
    public void run() {
        // Names are read from at most 15 bytes; longer payloads are cut.
        byte[] buff = new byte[15];
        DatagramPacket dp = new DatagramPacket(buff, buff.length);

        try {
            while (true) {
                finder.socket.receive(dp);
                String ip = dp.getAddress().getHostAddress();
                if (finder.isNewHost(ip, found)) {
                    String name = new String(dp.getData()).trim();
                    found.add(new User(name, ip));
                }
                // Padding with spaces lets trim drop leftovers of a longer earlier name from the
                // shared buffer.
                Arrays.fill(buff, (byte) ' ');
                Thread.sleep(10);
            }
        } catch (IOException e) {
            finder.socketClosed = true;
        } catch (InterruptedException e) {
            //thread stopped. do nothing.
        }
    }
}
