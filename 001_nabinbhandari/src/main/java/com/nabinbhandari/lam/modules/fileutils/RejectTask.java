/*
 * Refuses an incoming transfer: writes the reject response on the receiver's stream, flushes it,
 * and closes the receiver's socket.
 */
package com.nabinbhandari.lam.modules.fileutils;

import java.io.IOException;

class RejectTask implements Runnable {
    final Receiver receiver;

    RejectTask(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {
            receiver.output.writeObject(FileRequest.REJECT_RESPONSE);
            receiver.output.flush();
            receiver.socket.close();
            System.out.println("Reject signal sent.");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the receiver is marked inactive even when writing or
        // closing fails.
        receiver.active = false;
    }
}
