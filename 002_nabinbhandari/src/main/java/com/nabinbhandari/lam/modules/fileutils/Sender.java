/*
 * Sends a list of files to a peer on port 4445 from a background thread. It writes a FileRequest
 * object, waits for the receiver's reply and, on ACCEPT, writes each file's raw bytes after
 * reading a NEXT signal for it. A REJECT reply informs the listener and ends in REJECTED. Any I/O
 * or class error reports a null file and ends in ERROR. The socket is closed when the thread ends.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetUtils;
import com.nabinbhandari.lam.modules.security.SafeObjectInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class Sender extends Transfer {
    private final String address;
    private Socket socket;
    private final List<FileItem> files;

    public Sender(String address, List<FileItem> files, TransferListener listener) {
        super(true, listener);
        this.address = address;
        this.files = files;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public File getFile(boolean folderOnly) {
        // Always the first file's parent folder, whatever folderOnly says.
        return files.get(0).file.getParentFile();
    }

    @Override
    public void close() {
        NetUtils.closeQuietly(socket);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // close has no socket to close until this line has run.
                    socket = new Socket(address, 4445);

                    OutputStream out = socket.getOutputStream();

                    // Only handshake messages go through the object stream; file bytes are written
                    // straight to out, so the receiver reads them raw.
                    ObjectOutputStream objectOut = new ObjectOutputStream(out);
                    FileRequest request = FileRequest.createRequest(files);
                    // Set before sending, so that progress and the display name work while the
                    // reply is awaited.
                    totalSize = request.totalSize;
                    setItems(request.fileItems);
                    objectOut.writeObject(request);
                    objectOut.flush();

                    System.out.println("Waiting response from receiver..");
                    // Replies are read with only FileRequest given to the stream.
                    ObjectInputStream objectIn = new SafeObjectInputStream(socket.getInputStream(), FileRequest.class);
                    FileRequest response = (FileRequest) objectIn.readObject();
                    // SENDING is set as soon as any reply arrives, before its code is checked.
                    setStatus(Status.SENDING);

                    if (response.code.equals(FileRequest.ACCEPT)) {
                        // Each file waits for its own NEXT; a reply with any other code skips that
                        // file.
                        for (FileItem item : files) {
                            FileRequest nextSignal = (FileRequest) objectIn.readObject();
                            if (nextSignal.code.equals(FileRequest.NEXT)) {
                                sendFile(item.file, out, item.fileSize);
                            }
                        }
                    } else if (response.code.equals(FileRequest.REJECT)) {
                        listener.onRejected(request);
                        setStatus(Status.REJECTED);
                    }
                    out.flush();
                } catch (IOException | ClassNotFoundException e) {
                    listener.onFileDone(true, null);
                    setStatus(Status.ERROR);
                } finally {
                    NetUtils.closeQuietly(socket);
                }
            }
        }).start();
    }

    /**
     * Streams the whole file in 8 KB chunks with no length prefix; the receiver relies on the
     * fileSize from the request to know where the file ends.
     */
    private void sendFile(File file, OutputStream out, long fileSize) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));

        Progress progress = new Progress(fileSize, this);
        progresses.add(progress);

        long count = 0;
        byte[] buffer = new byte[8 * 1024];

        while (true) {
            int bytesRead = in.read(buffer);
            if (bytesRead <= 0) break;
            out.write(buffer, 0, bytesRead);
            count += bytesRead;
            progress.update(count);
        }
        progress.finish();
        // Success is reported once the bytes are written, before the input stream is closed.
        listener.onFileDone(true, file);
        in.close();
    }
}
