/*
 * Receiving side of a file transfer over an accepted socket. start reads the incoming FileRequest
 * on a RequestReader thread, which hands it to the listener; the listener then calls accept or
 * reject, and each runs its task on a new thread. Files are saved in a "Local Area Messenger"
 * folder inside the given directory. If stream setup fails, the receiver is inactive and start,
 * accept and reject do nothing.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Receiver extends Transfer {

    Socket socket;
    InputStream input;
    ObjectOutputStream output;
    private File saveDir;
    boolean active = true;
    File firstFile;

    public Receiver(Socket socket, TransferListener listener, File dir) {
        super(false, listener);
        try {
            this.socket = socket;
            input = socket.getInputStream();
            output = new ObjectOutputStream(socket.getOutputStream());
            String parent = dir.getPath();
            String path = parent + File.separator + "Local Area Messenger";
            saveDir = new File(path);
        } catch (IOException e) {
            e.printStackTrace();
            this.active = false;
            setStatus(Status.ERROR);
        }
    }


    public void start() {
        if (active) {
            new Thread(new RequestReader(this)).start();
        }
    }


    @Override
    public void closeSocket() {
        NetworkUtils.closeQuietly(socket);
    }


    public void accept(FileRequest fileRequest) {
        if (active) {
            new Thread(new AcceptTask(this, fileRequest)).start();
        }
    }


    public void reject() {
        if (active) {
            new Thread(new RejectTask(this)).start();
        }
    }


    final void receiveFile(File fileToSave, long size) throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileToSave));
        FileProgress progress = new FileProgress(size, this);
        progressList.add(progress);
        long totalRead = 0;
        byte[] buffer = new byte[8192];
        int len;
        // Reading stops once exactly size bytes have arrived, so the following file's bytes stay
        // on the stream, or when the stream ends.
        while ((len = input.read(buffer)) > 0) {
            bufferedOutputStream.write(buffer, 0, len);
            totalRead += len;
            progress.update(totalRead);
            if (totalRead == size) break;
        }
        progress.finish();
        bufferedOutputStream.close();
        // A stream that ends early is treated as a failure: the partial file is deleted, ERROR is
        // set and the listener receives null.
        if (totalRead == size) {
            listener.onFinished(false, fileToSave);
        } else {
            if (fileToSave.exists()) {
                fileToSave.delete();
                setStatus(Status.ERROR);
            }
            listener.onFinished(false, null);
        }

    }


    /**
     * Prefixes "new " until the name is free: a.txt, then "new a.txt", then "new new a.txt".
     */
    File nextAvailableFile(String fileName) {
        File file = new File(saveDir, fileName);
        while (file.exists()) {
            file = new File(saveDir, "new " + file.getName());
        }
        return file;
    }

    @Override
    public String getPeerName() {
        return socket.getInetAddress().getHostAddress();
    }

    @Override
    public File getFile(boolean folderOnly) {
        // The single received file is returned only after the transfer is COMPLETED with exactly
        // one file; otherwise the save folder is returned.
        if (folderOnly || status != Status.COMPLETED || files.size() != 1) {
            return saveDir;
        } else {
            return firstFile;
        }
    }

}
