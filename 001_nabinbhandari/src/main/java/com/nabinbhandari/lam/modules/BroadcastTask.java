/*
 * Sends the message bytes as a UDP datagram to the active interface's broadcast address on port
 * 9877 every 500 ms, looping until the thread is interrupted. A failure to resolve the address or
 * to send prints the error and calls hide on the UserPresence listener.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class BroadcastTask implements Runnable {
    private final String message;
    private final UserPresence listener;

    BroadcastTask(String message, UserPresence listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            InetAddress broadcastAddress = InetAddress.getByName(NetworkUtils.broadcastAddress());
            byte data[] = message.getBytes();
            while (true) {
                datagramSocket.send(new DatagramPacket(data, data.length, broadcastAddress, 9877));
                // An interrupt during this sleep ends the loop without any output, and
                // try-with-resources then closes the socket.
                Thread.sleep(500);
            }
        } catch (IOException e) {
            System.err.println("Cannot broadcast: " + e.toString());
            listener.hide();
        } catch (InterruptedException e) {
        }
    }
}
