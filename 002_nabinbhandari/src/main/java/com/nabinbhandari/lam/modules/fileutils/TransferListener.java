/*
 * Callbacks through which transfers report requests, rejections, per-file results, status and
 * progress.
 */
package com.nabinbhandari.lam.modules.fileutils;

import java.io.File;

public interface TransferListener {
    void onTransferChanged(Transfer transfer);

    void onProgressChanged();

    void onRequest(FileRequest request, Receiver receiver);

    void onRejected(FileRequest request);

    void onFileDone(boolean sender, File file);
}
