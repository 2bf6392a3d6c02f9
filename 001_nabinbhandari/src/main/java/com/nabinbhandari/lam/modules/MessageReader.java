/*
 * Reads a peer's input stream, passing each EncryptedData object to the peer while its connected
 * flag holds.
 */
package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.security.EncryptedData;

class MessageReader implements Runnable {
    final Peer connection;

    MessageReader(Peer connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (connection.connected) {
            try {
                EncryptedData encryptedData = (EncryptedData)
                        connection.input.readObject();
                connection.receive(encryptedData);
            } catch (Exception e) {
                connection.connected = false;
                connection.status = "Disconnected";
                connection.owner.notifyDisconnected(connection);
            }
        }
    }
}
