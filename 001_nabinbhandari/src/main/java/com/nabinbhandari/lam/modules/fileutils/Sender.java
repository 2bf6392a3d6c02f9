/*
 * Sending side of a file transfer: it holds the target peer name and the files, and start runs a
 * SendTask on a new thread. sendFile copies one file onto the given stream in 8 KB chunks,
 * updating a FileProgress, and then reports the file to the listener.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class Sender extends Transfer {

    Socket socket;
    final String peerName;
    final List<FileItem> fileItems;


    public Sender(String peerName, List<FileItem> fileItems, TransferListener listener) {
        super(true, listener);
        this.peerName = peerName;
        this.fileItems = fileItems;
    }


    @Override
    public String getPeerName() {
        return peerName;
    }

    @Override
    public File getFile(boolean folderOnly) {
        // Returns the first item's folder for either value of folderOnly.
        return fileItems.get(0).file.getParentFile();
    }

    @Override
    public void closeSocket() {
        NetworkUtils.closeQuietly(socket);
    }


    public void start() {
        new Thread(new SendTask(this)).start();
    }


    final void sendFile(File fileToSend, OutputStream outputStream, long size) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileToSend));

        FileProgress progress = new FileProgress(size, this);
        progressList.add(progress);

        long totalSent = 0;
        byte[] buffer = new byte[8192];
        int len;
        // Copies until the end of the file; size only sets the progress total and does not limit
        // the copy.
        while ((len = bis.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
            totalSent += len;
            progress.update(totalSent);
        }
        progress.finish();
        listener.onFinished(true, fileToSend);
        bis.close();
    }

}
