/*
 * Sends the given message as a UDP broadcast to port 9877 every half second on its own thread
 * until interrupted. If the socket cannot be set up or a send fails, it tells the owning
 * LocalUser.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class Broadcaster implements Runnable {
    private final LocalUser owner;
    private final String message;

    Broadcaster(String message, LocalUser owner) {
        this.message = message;
        this.owner = owner;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(NetUtils.getBroadcastAddress());
            // Encoded once with the platform default charset and reused for every packet.
            byte buffer[] = message.getBytes();
            // Only an interrupt, landing in the sleep, ends this loop quietly.
            while (true) {
                DatagramPacket pack = new DatagramPacket(buffer, buffer.length, address, 9877);
                socket.send(pack);
                Thread.sleep(500);
            }
        } catch (IOException e) {
            System.err.println("Cannot broadcast: " + e.toString());
            owner.onBroadcastFailed();
        } catch (InterruptedException ignored) {
        }
    }
}
