/*
 * Receives files offered over an already accepted socket. start reads the FileRequest on a
 * background thread and hands it to the listener, which answers with accept or reject. accept
 * sends ACCEPT, then, for each item, sends NEXT and copies that item's bytes into a new file in a
 * "Local Area Messenger" subfolder of the given directory. reject sends REJECT and closes the
 * socket. The active flag turns later calls into no-ops once setup fails or an exchange ends.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetUtils;
import com.nabinbhandari.lam.modules.security.SafeObjectInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class Receiver extends Transfer {
    private Socket socket;
    private InputStream input;
    private ObjectOutputStream output;
    private File saveDir;
    private File firstFile;
    /**
     * Cleared on a setup error or once accept or reject finishes; start, accept and reject then
     * return at once.
     */
    private boolean active = true;

    public Receiver(Socket socket, TransferListener listener, File saveDir) {
        super(false, listener);
        try {
            this.socket = socket;
            this.input = socket.getInputStream();
            // Only the replies go out as objects; the input stays a plain stream so that file
            // bytes can be read raw after the request.
            this.output = new ObjectOutputStream(socket.getOutputStream());
            saveDir = new File(saveDir.getPath() + File.separator + "Local Area Messenger");
            this.saveDir = saveDir;
        } catch (IOException e) {
            e.printStackTrace();
            active = false;
            setStatus(Status.ERROR);
        }
    }

    public void start() {
        if (!active) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream is given the classes a request is built from: the request, its
                    // list, its items and files.
                    FileRequest request = (FileRequest) new SafeObjectInputStream(input, FileRequest.class,
                            ArrayList.class, FileItem.class, File.class).readObject();
                    // The sender's totals drive the progress figures and the display name.
                    totalSize = request.totalSize;
                    setItems(request.fileItems);
                    listener.onRequest(request, Receiver.this);
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    active = false;
                    setStatus(Status.ERROR);
                }
            }
        }).start();
    }

    @Override
    public void close() {
        NetUtils.closeQuietly(socket);
    }

    public void accept(final FileRequest request) {
        if (!active) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Follows the order Sender expects: one ACCEPT, then one NEXT before the raw
                    // bytes of each file.
                    output.writeObject(FileRequest.ACCEPT_RESPONSE);
                    output.flush();
                    System.out.println("Accept signal sent.");
                    for (int i = 0; i < request.fileItems.size(); i++) {
                        output.writeObject(FileRequest.SEND_NEXT);
                        FileItem item = request.fileItems.get(i);
                        File file = uniqueFile(item.fileName);
                        // Only the first file is remembered; for a single-item request, its
                        // possibly renamed name becomes the display name, for example "new
                        // report.pdf".
                        if (firstFile == null) {
                            firstFile = file;
                            if (items.size() == 1)
                                displayName = firstFile.getName();
                        }
                        receiveFile(file, item.fileSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the listener gets a null file and the status becomes ERROR; the
                    // socket is still closed below.
                    listener.onFileDone(false, null);
                    setStatus(Status.ERROR);
                }
                NetUtils.closeQuietly(socket);
                active = false;
            }
        }).start();
    }

    public void reject() {
        if (!active) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    output.writeObject(FileRequest.REJECT_RESPONSE);
                    output.flush();
                    socket.close();
                    System.out.println("Reject signal sent.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                active = false;
            }
        }).start();
    }

    /**
     * Copies socket bytes into the file until the count reaches fileSize or the stream ends. For
     * example, a 20,000-byte file takes at least three reads: 8,192 + 8,192 + 3,616.
     */
    private void receiveFile(File saveFile, long fileSize) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(saveFile));

        Progress progress = new Progress(fileSize, this);
        progresses.add(progress);

        long count = 0;
        byte[] buffer = new byte[8 * 1024];
        while (true) {
            int in = input.read(buffer);
            if (in <= 0)
                break;
            out.write(buffer, 0, in);
            count += in;
            progress.update(count);
            if (count == fileSize)
                break;
        }
        progress.finish();
        out.close();
        // A file cut short by the end of the stream is deleted and reported with null.
        if (count == fileSize)
            listener.onFileDone(false, saveFile);
        else {
            if (saveFile.exists()) {
                saveFile.delete();
                setStatus(Status.ERROR);
            }
            listener.onFileDone(false, null);
        }
    }

    // Prefixes "new " until the name is not taken in the save directory.
    private File uniqueFile(String fileName) {
        // getName keeps only the last part of the sent path, so a name containing folders still
        // lands directly in saveDir.
        File saveFile = new File(saveDir, new File(fileName).getName());
        // For example, "a.txt" becomes "new a.txt", then "new new a.txt" if that name is also
        // taken.
        while (saveFile.exists())
            saveFile = new File(saveDir, "new " + saveFile.getName());
        return saveFile;
    }

    @Override
    public String getAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    @Override
    public File getFile(boolean folderOnly) {
        // The received file itself is returned only after COMPLETED with exactly one item;
        // otherwise the folder is returned.
        return folderOnly || status != Status.COMPLETED || items.size() != 1 ? saveDir : firstFile;
    }
}
