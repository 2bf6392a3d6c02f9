/*
 * Holds one encrypted chat session with a peer, over a socket that carries serialized objects. The
 * constructor stores the streams and starts a background thread. That thread reads EncryptedData
 * objects, decrypts them with the peer's public key and this side's private key, adds them to the
 * history and reports them to the ChatManager. When a read fails, the thread marks the session
 * disconnected and notifies the manager. The object can then be revived by tryReconnect for
 * outgoing calls or by reconnect for incoming ones, which install a new socket, new streams and a
 * new key and start a fresh listener.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.security.EncryptedData;
import com.nabinbhandari.lam.modules.security.CodecHelper;
import com.nabinbhandari.lam.modules.security.SafeObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatConnection {
    public final String address;
    public int port;
    /**
     * A copy-on-write list, so the listener thread can append while getHistory iterates.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final ChatManager manager;
    private Socket socket;
    /**
     * Gates both the listener loop and sendMessage. It is set true by setStreams and tryReconnect.
     * It is set false by a failed read or by a close that succeeds.
     */
    private boolean connected = false;
    private String name, status;
    private int unreadCount = 0;
    private ObjectOutputStream outputStream;
    private ObjectInputStream inputStream;
    private PublicKey remoteKey;
    private Thread listenerThread;

    ChatConnection(Socket socket, ObjectOutputStream outputStream, ObjectInputStream inputStream,
                   ChatManager manager, PublicKey remoteKey) {
        this.socket = socket;
        this.manager = manager;
        this.remoteKey = remoteKey;
        // The address is fixed for the object's lifetime. ChatManager matches incoming and
        // outgoing sockets to existing connections by it.
        address = socket.getInetAddress().getHostAddress();
        // This must come before setName, because updateStatus uses the port that setStreams fills
        // in. It also sets connected true before startListening; otherwise the new thread's loop
        // would exit at once.
        setStreams(outputStream, inputStream);
        // The address serves as the first name, giving a status of "Connected to:
        // <address>(<address>: <port>)" until the manager supplies a display name.
        setName(address, true);
        startListening();
    }

    private void startListening() {
        // Signals any earlier listener thread before the field is replaced by the new one.
        if (listenerThread != null) {
            listenerThread.interrupt();
        }
        listenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected) {
                    try {
                        handleMessage((EncryptedData) inputStream.readObject());
                    } catch (Exception e) {
                        connected = false;
                        status = "Disconnected";
                        manager.notifyDisconnected(ChatConnection.this);
                    }
                }
            }
        });
        listenerThread.start();
    }

    private void handleMessage(EncryptedData obj) {
        String message;
        try {
            message = obj.getDecryptedMessage(remoteKey, manager.getKeyPair().getPrivate());
        } catch (Exception e) {
            e.printStackTrace();
            // A message that fails to decrypt is still recorded, counted as unread and reported,
            // with the error text in place of its content.
            message = "Unable to decrypt message. " + e.getMessage();
        }
        // The entry takes the name current at arrival, as "name: text".
        messages.add(name + ": " + message);
        unreadCount++;
        manager.notifyMessage(this, message);
    }

    public void sendMessage(String message) throws IOException {
        if (connected) {
            try {
                // Encrypts with this side's private key and the peer's public key, the mirror of
                // the key order used in handleMessage.
                EncryptedData data = new EncryptedData(message, manager.getKeyPair().getPrivate(), remoteKey);
                outputStream.writeObject(data);
                // The message enters the history only after writeObject has succeeded.
                messages.add("Me: " + message);
            } catch (IOException e) {
                // I/O errors go back to the caller. Other errors, such as encryption failures, are
                // logged and recorded as a history line instead.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                messages.add("Cannot Encrypt message. " + e.getMessage());
            }
        } else {
            throw new IOException("The user is not connected.");
        }
    }

    public String getHistory() {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            builder.append(message);
            builder.append("\n");
        }
        // The trim drops the final newline. An empty history gives an empty string.
        return builder.toString().trim();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void resetUnreadCount() {
        unreadCount = 0;
    }

    // returns false when already connected, otherwise whether the reconnect succeeded
    boolean tryReconnect() {
        if (connected) {
            return false;
        }
        Socket socket = null;
        try {
            // Port 4444 is the port ChatManager's chat server listens on.
            socket = new Socket(address, 4444);
            // The output stream is created before the input stream. The ObjectInputStream
            // constructor blocks until it reads the peer's stream header, so if both sides opened
            // input first, neither would proceed.
            ObjectOutputStream outputStream = new ObjectOutputStream(socket.getOutputStream());
            ObjectInputStream inputStream = new SafeObjectInputStream(socket.getInputStream(), byte[].class, EncryptedData.class);
            PublicKey remoteKey = CodecHelper.exchangePublicKey(outputStream, inputStream, manager.getKeyPair().getPublic());
            reconnect(socket, outputStream, inputStream, remoteKey);
            connected = true;
        } catch (Exception e) {
            // On any failure the partly opened socket is closed, the status records the failure,
            // and the method returns false because connected is still false.
            NetUtils.closeQuietly(socket);
            e.printStackTrace();
            status = "Failed to re-connect.";
        }
        return connected;
    }

    void reconnect(Socket socket, ObjectOutputStream outputStream, ObjectInputStream inputStream, PublicKey remoteKey) {
        this.socket = socket;
        this.remoteKey = remoteKey;
        setStreams(outputStream, inputStream);
        // setStreams runs first, so the "Reconnected to: ..." status shows the new socket's port.
        updateStatus(false);
        messages.add("Reconnected.");
        // The listener is restarted last, after the new streams and key are in place, so it reads
        // from the new socket.
        startListening();
    }

    private void setStreams(ObjectOutputStream outputStream, ObjectInputStream inputStream) {
        // getPort is the remote end's port. For outgoing sockets that is 4444; for accepted ones
        // it is the peer's local port.
        port = socket.getPort();
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        connected = true;
    }

    void close() {
        listenerThread.interrupt();
        // connected becomes false only when closeQuietly reports success, that is when the socket
        // is non-null and closing threw no IOException.
        if (NetUtils.closeQuietly(socket)) {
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

    public void setName(String name, boolean firstTime) {
        // A null name, or one equal to the current name, is ignored, so the status is not
        // rewritten.
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            updateStatus(firstTime);
        }
    }

    private void updateStatus(boolean firstTime) {
        // With name "name", address A and port 4444, a first connection gives "Connected to:
        // name(A: 4444)". Otherwise the status starts with "Reconnected".
        status = (firstTime ? "Connected" : "Reconnected")
                + " to: " + name + "(" + address + ": " + port + ")";
    }

    @Override
    public String toString() {
        return name;
    }
}
