package com.nabinbhandari.lam.modules.fileutils;

import java.io.File;

public interface TransferListener {

    /**
     * When file is received or sent
     * @param error true if error
     */
    void onFinished(boolean error, File file);

    /**
     * When file transfer is cancelled
     */
    void onCancelled();

    /**
     * Keep track of how many files have been sent or received
     * @param progress the {@link Progress} object holding info about it
     */
    void onProgress(Progress progress);

    /**
     * When request is rejected (only for sender)
     */
    void onRejected(FileRequest request);

    /**
     * When request is received (only for receiver)
     */
    void onRequest(FileRequest fileRequest, Receiver receiver);
}
