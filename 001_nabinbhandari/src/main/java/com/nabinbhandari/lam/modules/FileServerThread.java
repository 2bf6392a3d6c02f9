/*
 * Runs the file listener on port 4445, storing the server socket on the manager so stop can close
 * it; each accepted socket starts a Receiver for incoming files.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.net.ServerSocket;

class FileServerThread implements Runnable {
    final ChatManager manager;

    FileServerThread(ChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.fileServerSocket = new ServerSocket(4445);
            // one connection at a time, until stop() closes the server socket
            while (true) manager.acceptFileConnections();
        } catch (IOException e) {
            System.err.println("File Receiver: " + e.toString());
        }
    }
}
