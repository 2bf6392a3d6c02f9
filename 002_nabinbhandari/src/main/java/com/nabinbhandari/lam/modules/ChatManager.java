/*
 * Owns the key pair, the list of chat connections and two server sockets, port 4444 for chat and
 * port 4445 for file transfers. start closes any earlier servers and then runs one thread per
 * server socket, each accepting connections in a loop. Incoming chat sockets and outgoing connect
 * calls both create object streams and exchange public keys. They then either create a new
 * ChatConnection or revive an existing entry for the same address. Peer events go to the
 * PeerListener. Each incoming file socket gets its own Receiver, which is started and reported to
 * the TransferListener.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.listeners.PeerListener;

import com.nabinbhandari.lam.modules.fileutils.Receiver;
import com.nabinbhandari.lam.modules.fileutils.TransferListener;
import com.nabinbhandari.lam.modules.security.CodecHelper;
import com.nabinbhandari.lam.modules.security.EncryptedData;
import com.nabinbhandari.lam.modules.security.KeyUtils;
import com.nabinbhandari.lam.modules.security.SafeObjectInputStream;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {
    /**
     * This list is public and read directly by the UI adapters. Copy-on-write lets them iterate
     * while the server thread, the connect task and disconnect add or remove entries.
     */
    public final List<ChatConnection> connections = new CopyOnWriteArrayList<>();
    private final PeerListener listener;
    private final TransferListener fileListener;
    private ServerSocket chatServer;
    private ServerSocket fileServer;
    private File saveDirectory;
    private KeyPair keyPair;

    public ChatManager(PeerListener listener, TransferListener fileListener,
                       File saveDirectory) {
        this.listener = listener;
        this.fileListener = fileListener;
        this.saveDirectory = saveDirectory;
        try {
            // If generation fails, keyPair stays null.
            keyPair = KeyUtils.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Closing first lets a repeated start bind both ports again. On the first call both fields
        // are null, which closeQuietly ignores.
        closeServers();

        //listen for incoming connections
        new Thread(new Runnable() {
            public void run() {
                try {
                    chatServer = new ServerSocket(4444);
                    // one connection at a time, until closeServers() closes the server socket
                    while (true) acceptChatConnections();
                } catch (IOException e) {
                    System.err.println("ChatServer: " + e.toString());
                }
            }
        }).start();

        //listen for incoming file transfer connections
        new Thread(new Runnable() {
            public void run() {
                try {
                    fileServer = new ServerSocket(4445);
                    // one connection at a time, until closeServers() closes the server socket
                    while (true) acceptFileConnections();
                } catch (IOException e) {
                    System.err.println("File Receiver: " + e.toString());
                }
            }
        }).start();
    }

    private void acceptChatConnections() throws IOException {
        Socket socket = chatServer.accept();
        ObjectOutputStream outputStream;
        ObjectInputStream inputStream;
        PublicKey remoteKey;
        try {
            // a peer that closes, or sends no stream header, is dropped like a failed exchange
            outputStream = new ObjectOutputStream(socket.getOutputStream());
            // The output stream is created before the input stream because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header.
            inputStream = new SafeObjectInputStream(socket.getInputStream(), byte[].class, EncryptedData.class);
            remoteKey = CodecHelper.exchangePublicKey(outputStream, inputStream, keyPair.getPublic());
        } catch (Exception e) {
            NetUtils.closeQuietly(socket);
            e.printStackTrace();
            return;
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }

        String address = socket.getInetAddress().getHostAddress();
        ChatConnection oldConnection = null;
        // Only a disconnected entry for the same address is reused. A second socket from an
        // address that is still connected gets its own new entry.
        for (ChatConnection connection : connections) {
            if (connection.address.equals(address) && !connection.isConnected()) {
                oldConnection = connection;
                break;
            }
        }
        if (oldConnection == null) {
            // A new connection is named by its address, because an incoming socket carries no
            // display name.
            ChatConnection chatConnection = new ChatConnection(socket, outputStream, inputStream, this, remoteKey);
            connections.add(chatConnection);
            listener.onPeerAdded(chatConnection);
        } else {
            // Reusing the object keeps its history and unread count, and the listener is told of
            // an update rather than an addition.
            oldConnection.reconnect(socket, outputStream, inputStream, remoteKey);
            listener.onPeerUpdated(oldConnection);
        }
    }

    public ChatConnection connect(UserFinder.User peer) {
        // Unlike the accept path, this matches an entry by address whether or not it is connected.
        ChatConnection connection = findConnection(peer.address);
        try {
            if (connection == null) {
                // If the socket cannot be opened, the IOException reaches the outer catch and the
                // method returns the still-null connection.
                Socket socket = new Socket(peer.address, 4444);
                ObjectOutputStream outputStream;
                ObjectInputStream inputStream;
                PublicKey remoteKey;
                try {
                    outputStream = new ObjectOutputStream(socket.getOutputStream());
                    inputStream = new SafeObjectInputStream(socket.getInputStream(), byte[].class, EncryptedData.class);
                    remoteKey = CodecHelper.exchangePublicKey(outputStream, inputStream, getKeyPair().getPublic());
                } catch (Exception e) {
                    // A failed handshake returns null, which ConnectTask reports as "Unable to
                    // connect".
                    NetUtils.closeQuietly(socket);
                    return null;
                }

                connection = new ChatConnection(socket, outputStream, inputStream, this, remoteKey);
                // The peer's display name replaces the address, and with firstTime true the status
                // reads "Connected to: ...".
                connection.setName(peer.toString(), true);
                connections.add(connection);
            } else {
                // tryReconnect returns false for a connection that is already live, so !success
                // yields firstTime true. A revived connection yields false and a "Reconnected"
                // status. Either way, the status changes only if the name actually differs.
                boolean success = connection.tryReconnect();
                connection.setName(peer.toString(), !success);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    KeyPair getKeyPair() {
        return keyPair;
    }

    private void acceptFileConnections() throws IOException {
        Socket socket = fileServer.accept();
        // Each accepted socket gets its own Receiver, started before the listener is told about
        // it.
        Receiver transfer = new Receiver(socket, fileListener, saveDirectory);
        transfer.start();
        fileListener.onTransferChanged(transfer);
    }

    public void closeServers() {
        NetUtils.closeQuietly(chatServer);
        NetUtils.closeQuietly(fileServer);
    }

    public void disconnectAll() {
        // Closes every connection but leaves the entries in the list, unlike disconnect, which
        // also removes the one it closes.
        for (ChatConnection connection : connections) {
            connection.close();
        }
    }

    private ChatConnection findConnection(String address) {
        for (ChatConnection connection : connections) {
            if (connection.address.equals(address)) {
                return connection;
            }
        }
        return null;
    }

    public void disconnect(ChatConnection connection) {
        connection.close();
        // The connection is closed before its removal, so its socket and listener thread are
        // released first.
        connections.remove(connection);
    }

    /**
     * The sum of all per-connection unread counts, connected or not. An empty list gives 0.
     */
    public int getUnreadCount() {
        int count = 0;
        for (ChatConnection connection : connections) {
            count += connection.getUnreadCount();
        }
        return count;
    }

    void notifyMessage(ChatConnection connection, String message) {
        listener.onPeerUpdated(connection, message);
    }

    void notifyDisconnected(ChatConnection connection) {
        listener.onPeerRemoved(connection);
    }

}
