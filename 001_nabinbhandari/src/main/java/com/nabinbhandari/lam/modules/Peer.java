/*
 * Holds one chat connection to a remote address: the socket and object streams, the remote public
 * key, a message log and an unread counter. A MessageReader thread, started for each connection,
 * passes incoming EncryptedData to receive, which decrypts it with the owner's private key, logs
 * it and notifies the ChatManager. send encrypts outgoing text with the local private key and the
 * remote public key, then writes it to the object stream. After a drop, tryReconnect opens a new
 * socket to port 4444, exchanges public keys, and swaps in fresh streams and a fresh reader thread
 * through reconnect.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.security.EncryptedData;
import com.nabinbhandari.lam.modules.security.Codecs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Peer {

    public final String address;
    public int port;
    final ChatManager owner;
    private Socket socket;
    private ObjectOutputStream output;
    ObjectInputStream input;
    private Thread readerThread;
    private String name;
    /**
     * CopyOnWriteArrayList lets the reader thread add entries while getMessages iterates on
     * another thread.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    boolean connected = false;
    String status;
    private int unreadCount = 0;
    private PublicKey remotePublicKey;

    Peer(Socket socket, ObjectOutputStream outputStream, ObjectInputStream inputStream, ChatManager owner, PublicKey publicKey) {
        this.socket = socket;
        this.owner = owner;
        this.remotePublicKey = publicKey;
        // The address is fixed here, and tryReconnect later uses it to dial the peer again.
        address = socket.getInetAddress().getHostAddress();
        setStreams(outputStream, inputStream);
        // The name starts as the IP address, so the status reads "Connected to: <ip>(<ip>:
        // <port>)" until setName supplies a different name.
        setName(address, true);
        startReader();
    }


    /**
     * Interrupts any previous reader before starting the new one, so that reconnect signals the
     * old reader to stop.
     */
    private void startReader() {
        if (readerThread != null) {
            readerThread.interrupt();
        }
        readerThread = new Thread(new MessageReader(this));
        readerThread.start();
    }


    /**
     * A decryption failure does not drop the message: an error text is logged in its place,
     * counted as unread and passed to the owner.
     */
    void receive(EncryptedData encryptedData) {
        String msg;
        try {
            msg = encryptedData.getDecryptedMessage(remotePublicKey, owner.getKeyPair().getPrivate());
        } catch (Exception e) {
            e.printStackTrace();
            msg = "Unable to decrypt message. " + e.getMessage();
        }
        messages.add(name + ": " + msg);
        unreadCount++;
        owner.notifyMessage(this, msg);
    }


    public void send(String msg) throws IOException {
        // Checked before encrypting, so nothing is written to a stale stream and the caller gets
        // an IOException instead.
        if (!connected) throw new IOException("The user is not connected.");
        try {
            EncryptedData encryptedData = new EncryptedData(msg, owner.getKeyPair().getPrivate(), remotePublicKey);
            output.writeObject(encryptedData);
            messages.add("Me: " + msg);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            messages.add("Cannot Encrypt message. " + e.getMessage());
        }
    }


    public String getMessages() {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            builder.append(message);
            builder.append("\n");
        }
        // trim removes the trailing newline; an empty log yields "".
        return builder.toString().trim();
    }


    public int getUnreadCount() {
        return unreadCount;
    }


    public void clearUnread() {
        unreadCount = 0;
    }


    boolean tryReconnect() {
        if (connected) return false;
        Socket socket = null;
        try {
            socket = new Socket(address, 4444);
            // The output stream is built before the input stream because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header.
            ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
            PublicKey remotePublicKey = Codecs.exchangePublicKey(output, input, owner.getKeyPair().getPublic());
            reconnect(socket, output, input, remotePublicKey);
            connected = true;
        } catch (Exception e) {
            // On any failure the partly opened socket is closed and the status records the
            // failure.
            NetworkUtils.closeQuietly(socket);
            e.printStackTrace();
            status = "Failed to re-connect.";
        }
        return connected;
    }


    void reconnect(Socket socket, ObjectOutputStream outputStream, ObjectInputStream inputStream, PublicKey publicKey) {
        this.socket = socket;
        this.remotePublicKey = publicKey;
        setStreams(outputStream, inputStream);
        // The status switches to the "Reconnected to:" prefix, and the port comes from the new
        // socket through setStreams.
        updateStatus(false);
        messages.add("Reconnected.");
        startReader();
    }


    /**
     * Also marks the peer connected and reads the port from the socket field, so callers must
     * assign the socket before calling this.
     */
    private void setStreams(ObjectOutputStream outputStream, ObjectInputStream inputStream) {
        port = socket.getPort();
        input = inputStream;
        output = outputStream;
        connected = true;
    }


    void disconnect() {
        readerThread.interrupt();
        // connected is cleared only when closeQuietly reports that the close succeeded.
        if (NetworkUtils.closeQuietly(socket)) {
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name, boolean connecting) {
        // A null or unchanged name is ignored, so the status is rebuilt only when the name
        // actually changes.
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            updateStatus(connecting);
        }
    }

    private void updateStatus(boolean connecting) {
        status = (connecting ? "Connected to: " : "Reconnected to: ") + name + "(" + address + ": " + port + ")";

    }

    @Override
    public String toString() {
        return name;
    }
}
