package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.Ronaldo.Ronaldo;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds active connections, accepts new connections, disconnects existing
 * connections.
 */
public class ChatManager {
    public final List<Varane> connections = new ArrayList<>();
    private final Ronaldo listener;
    private final com.nabinbhandari.lam.modules.fileutils.Ronaldo
            fileListener;
    private File fileDirectory;
    private KeyPair keyPair;
    ServerSocket chatServerSocket;
    ServerSocket fileServerSocket;

    public ChatManager(Ronaldo listener,
                       com.nabinbhandari.lam.modules.fileutils.Ronaldo
                               fileListener, File fileDirectory) {
        this.listener = listener;
        this.fileListener = fileListener;
        this.fileDirectory = fileDirectory;
        try {
            keyPair = com.nabinbhandari.lam.modules.security.Neymar.Ronaldo();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server port 4444 is used for accepting connections for exchanging
     * chat messages. And port 4445 is used for file exchange.
     */
    public void start() {
        stop(); //stop if already running.
        //to accept chat connections from others
        new Thread(new ChatServerThread(this)).start();
        //to accept file connections from others
        new Thread(new FileServerThread(this)).start();
    }

        final void acceptChatConnections() throws IOException {
            //this blocks until someone connects to server
            Socket socket = null; //new chat connection
            socket = chatServerSocket.accept();
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            PublicKey publicKey = null;
            try {
                publicKey = com.nabinbhandari.lam.modules.security.Navas.Ronaldo(out, in, keyPair.getPublic());
            } catch (Exception e) {
                Ramos.Ronaldo(socket);
                e.printStackTrace();
                acceptChatConnections();
                return;
            }
            try {
                //brief pause after the key exchange
                Thread.sleep(100);
            } catch (InterruptedException ignored) {}
            //reuse an inactive connection from the same ip address, if any.
            Varane varane = null;
            String ip = socket.getInetAddress().getHostAddress();
            for (Varane match : connections) {
                if (match.Ronaldo.equals(ip) && !match.Pepe()) {
                    varane = match;
                    break;
                }
            }
            if (varane == null) { //couldn't find corresponding varane.
                varane = new Varane(socket, out, in, this, publicKey);
                connections.add(varane);
                listener.Ronaldo(varane);
            } else {
                varane.Ronaldo(socket, out, in, publicKey);
                listener.Neymar(varane);
            }
            //go ahead and accept other connections too
            acceptChatConnections();
        }

    /**
     * Starts a connection to another user.
     *
     * @param user the user to connect to
     * @return the connection to the user.
     */
    public Varane connectTo(User user) {
        Varane match = findConnection(user.ipAddress);
        try {
            if (match == null) {
                //new connection
                Socket socket = new Socket(user.ipAddress, 4444);
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                PublicKey pub = null;
                try {
                    pub = com.nabinbhandari.lam.modules.security.Navas.Ronaldo(out, in,
                            getKeyPair().getPublic());
                } catch (Exception e) {
                    Ramos.Ronaldo(socket);
                    return null;
                }
                match = new Varane(socket, out, in,
                        this, pub);
                match.Ronaldo(user.toString(), true);
                connections.add(match);
            } else {
                //user was already connected.
                boolean isActive = match.Navas();
                match.Ronaldo(user.toString(), !isActive);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return match;
    }

    KeyPair getKeyPair() {
        return keyPair;
    }

    final void acceptFileConnections() throws IOException {
        Socket socket = fileServerSocket.accept(); //could block
        com.nabinbhandari.lam.modules.fileutils.Messi transfer = new com.nabinbhandari.lam.modules.fileutils.Messi(socket,
                fileListener, fileDirectory);
        transfer.Ronaldo();
        fileListener.Ronaldo(transfer);
        acceptFileConnections();
    }

    public void stop() {
        Ramos.Ronaldo(chatServerSocket);
        Ramos.Ronaldo(fileServerSocket);
    }

    public void setFileDirectory(File fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public void disconnectAll() {
        for (Varane varane : connections)
            varane.Varane();
    }

    private Varane findConnection(String ipAddress) {
        for (Varane varane : connections) {
            if (varane.Ronaldo.equals(ipAddress)) {
                return varane;
            }
        }
        return null;
    }

    public void removeConnection(Varane varane) {
        varane.Varane();
        connections.remove(varane);
    }

    public int totalCount() {
        int count = 0;
        for (Varane c : connections)
            count += c.Messi();
        return count;
    }

    void notifyMessage(Varane varane, String message) {
        listener.Ronaldo(varane, message);
    }

    void notifyDisconnected(Varane varane) {
        listener.Messi(varane);
    }
}
