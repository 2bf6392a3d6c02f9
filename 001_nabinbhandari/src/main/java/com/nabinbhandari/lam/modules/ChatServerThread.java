/*
 * Runs the chat listener: it binds port 4444, stores the server socket on the manager so stop can
 * close it, and accepts chat connections one after another.
 */
package com.nabinbhandari.lam.modules;

import java.io.IOException;
import java.net.ServerSocket;

class ChatServerThread implements Runnable {
    final ChatManager manager;

    ChatServerThread(ChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.chatServerSocket = new ServerSocket(4444);
            // one connection at a time, until stop() closes the server socket
            while (true) manager.acceptChatConnections();
        } catch (IOException e) {
            System.err.println("ChatServer: " + e.toString());
        }
    }
}
