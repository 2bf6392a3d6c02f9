package com.nabinbhandari.lam.modules.fileutils;

import java.io.File;

public interface TransferListener {

    /**
     * When file is received or sent
     * @param sending true when sending; file is null if the transfer failed
     */
    void onFinished(boolean sending, File file);

    /**
     * When a new transfer starts, sent or received
     */
    void onTransfer(Transfer transfer);

    /**
     * When the progress or status of a transfer changes
     */
    void refresh();

    /**
     * When request is rejected (only for sender)
     */
    void onRejected(FileRequest request);

    /**
     * When request is received (only for receiver)
     */
    void onRequest(FileRequest fileRequest, Receiver receiver);
}
