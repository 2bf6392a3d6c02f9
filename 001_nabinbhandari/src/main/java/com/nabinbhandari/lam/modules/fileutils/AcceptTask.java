/*
 * Runs on its own thread after the user accepts a file request. It sends ACCEPT_RESPONSE, then for
 * each listed file sends SEND_NEXT and writes the incoming bytes to the next free name in the save
 * folder. An IOException reports failure to the listener and sets ERROR. Either way, the socket is
 * closed afterwards and the receiver is marked inactive.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.File;
import java.io.IOException;

class AcceptTask implements Runnable {

    final FileRequest request;
    final Receiver receiver;


    AcceptTask(Receiver receiver, FileRequest request) {
        this.receiver = receiver;
        this.request = request;
    }


    @Override
    public void run() {
        try {
            receiver.output.writeObject(FileRequest.ACCEPT_RESPONSE);
            receiver.output.flush();

            System.out.println("Accept signal sent.");

            for (int i = 0; i < request.fileItems.size(); i++) {
                receiver.output.writeObject(FileRequest.SEND_NEXT);
                FileItem item = request.fileItems.get(i);

                File fileToSave = receiver.nextAvailableFile(item.fileName);

                // Only the first saved file is remembered; for a single-file request the display
                // name becomes the name used on disk, such as "new report.pdf".
                if(receiver.firstFile==null) {
                    receiver.firstFile = fileToSave;

                    if (receiver.files.size() == 1) {
                        receiver.displayName = receiver.firstFile.getName();
                    }
                }

                receiver.receiveFile(fileToSave, item.fileSize);

            }

        } catch (IOException e) {
            e.printStackTrace();
            receiver.listener.onFinished(false, null);
            receiver.setStatus(Status.ERROR);
        }

        NetworkUtils.closeQuietly(receiver.socket);
        receiver.active = false;
    }
}
