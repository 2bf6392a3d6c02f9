package com.nabinbhandari.lam.modules;

import com.nabinbhandari.lam.modules.security.EncryptedData;

class MessageReader implements Runnable {
    final Varane connection;

    MessageReader(Varane connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (connection.Benzema) {
            try {
                EncryptedData encryptedData = (EncryptedData)
                        connection.Carvajal.readObject();
                connection.processMessage(encryptedData);
            } catch (Exception e) {
                connection.Benzema = false;
                connection.Pepe = "Disconnected";
                connection.Neymar.notifyDisconnected(connection);
            }
        }
    }
}
