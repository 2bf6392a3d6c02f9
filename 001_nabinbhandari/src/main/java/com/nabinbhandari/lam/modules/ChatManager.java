package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.fileutils.Receiver;
import com.nabinbhandari.lam.modules.fileutils.TransferListener;
import com.nabinbhandari.lam.modules.listeners.Listener;
import com.nabinbhandari.lam.modules.security.Codecs;
import com.nabinbhandari.lam.modules.security.RsaUtils;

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

/**
 * Finds active connections, accepts new connections, disconnects existing
 * connections.
 */
public class ChatManager {
    public final List<Peer> connections = new CopyOnWriteArrayList<>();
    private final Listener listener;
    private final TransferListener fileListener;
    private File fileDirectory;
    private KeyPair keyPair;
    ServerSocket chatServerSocket;
    ServerSocket fileServerSocket;

    public ChatManager(Listener listener,
                       TransferListener fileListener, File fileDirectory) {
        this.listener = listener;
        this.fileListener = fileListener;
        this.fileDirectory = fileDirectory;
        try {
            keyPair = RsaUtils.generateKeyPair();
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
            Socket socket = chatServerSocket.accept(); //new chat connection
            ObjectOutputStream out;
            ObjectInputStream in;
            PublicKey publicKey = null;
            try {
                // a peer that closes, or sends no stream header, is dropped like a failed exchange
                out = new ObjectOutputStream(socket.getOutputStream());
                in = new ObjectInputStream(socket.getInputStream());
                publicKey = Codecs.exchangePublicKey(out, in, keyPair.getPublic());
            } catch (Exception e) {
                NetworkUtils.closeQuietly(socket);
                e.printStackTrace();
                return;
            }
            try {
                //brief pause after the key exchange
                Thread.sleep(100);
            } catch (InterruptedException ignored) {}
            //reuse an inactive connection from the same ip address, if any.
            Peer peer = null;
            String ip = socket.getInetAddress().getHostAddress();
            for (Peer match : connections) {
                if (match.address.equals(ip) && !match.isConnected()) {
                    peer = match;
                    break;
                }
            }
            if (peer == null) { //couldn't find corresponding peer.
                peer = new Peer(socket, out, in, this, publicKey);
                connections.add(peer);
                listener.onConnected(peer);
            } else {
                peer.reconnect(socket, out, in, publicKey);
                listener.onReconnected(peer);
            }
        }

    /**
     * Starts a connection to another user.
     *
     * @param user the user to connect to
     * @return the connection to the user.
     */
    public Peer connectTo(User user) {
        Peer match = findConnection(user.ipAddress);
        try {
            if (match == null) {
                //new connection
                Socket socket = new Socket(user.ipAddress, 4444);
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                PublicKey pub = null;
                try {
                    pub = Codecs.exchangePublicKey(out, in,
                            getKeyPair().getPublic());
                } catch (Exception e) {
                    NetworkUtils.closeQuietly(socket);
                    return null;
                }
                match = new Peer(socket, out, in,
                        this, pub);
                match.setName(user.toString(), true);
                connections.add(match);
            } else {
                //user was already connected.
                boolean isActive = match.tryReconnect();
                match.setName(user.toString(), !isActive);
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
        Receiver transfer = new Receiver(socket,
                fileListener, fileDirectory);
        transfer.start();
        fileListener.onTransfer(transfer);
    }

    public void stop() {
        NetworkUtils.closeQuietly(chatServerSocket);
        NetworkUtils.closeQuietly(fileServerSocket);
    }

    public void setFileDirectory(File fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public void disconnectAll() {
        for (Peer peer : connections)
            peer.disconnect();
    }

    private Peer findConnection(String ipAddress) {
        for (Peer peer : connections) {
            if (peer.address.equals(ipAddress)) {
                return peer;
            }
        }
        return null;
    }

    public void removeConnection(Peer peer) {
        peer.disconnect();
        connections.remove(peer);
    }

    public int getUnreadCount() {
        int count = 0;
        for (Peer c : connections)
            count += c.getUnreadCount();
        return count;
    }

    void notifyMessage(Peer peer, String message) {
        listener.onMessage(peer, message);
    }

    void notifyDisconnected(Peer peer) {
        listener.onDisconnected(peer);
    }
}
