/*
 * Checks the rules for file transfers without the desktop program: the text of the permission
 * prompt, refusal of empty requests and empty files, and a receive that ends before all its bytes
 * arrive.
 */
package com.nabinbhandari.lam.modules.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TransferRulesTest {

    /**
     * Files passed to onFinished. This list is static and shared, so each test clears it before
     * use.
     */
    static final List<Object> finished = new ArrayList<>();

    static final TransferListener listener = new TransferListener() {
        public void onFinished(boolean sending, File file) { finished.add(file); }
        public void onTransfer(Transfer transfer) {}
        public void refresh() {}
        public void onRejected(FileRequest request) {}
        public void onRequest(FileRequest fileRequest, Receiver receiver) {}
    };

    static File file(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void requestMessagesAndRefusalOfNoFiles() throws Exception {
        File dir = Files.createTempDirectory("lam").toFile();
        FileItem one = new FileItem(file(dir, "a.txt", 1048576));
        FileItem two = new FileItem(file(dir, "b.txt", 524288));
        // 1048576 bytes is 1.00 MB; adding 524288 bytes gives 1.50 MB in total, and a request for
        // two files switches to the plural message.
        assertEquals("Do you want to receive a file? Name: a.txt, Size: 1.00 MB",
                FileRequest.createRequest(new ArrayList<>(Arrays.asList(one))).getPermissionMessage());
        assertEquals("Do you want to receive 2 files? Total size: 1.50 MB",
                FileRequest.createRequest(new ArrayList<>(Arrays.asList(one, two))).getPermissionMessage());
        try {
            FileRequest.createRequest(new ArrayList<>());
            fail("an empty request was made");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A zero-byte file is refused when the FileItem is made, with an IOException.
            new FileItem(file(dir, "empty.txt", 0));
            fail("an empty file was taken");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void shortTransferDeletesTheFileAndFails() throws Exception {
        File dir = Files.createTempDirectory("lam").toFile();
        // A real socket pair on a free port gives the Receiver a stream with only 50 bytes in it.
        try (ServerSocket server = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept()) {
            Receiver receiver = new Receiver(accepted, listener, dir);
            // The test makes the "Local Area Messenger" folder itself before asking for a file
            // name.
            new File(dir, "Local Area Messenger").mkdirs();
            File target = receiver.nextAvailableFile("x.bin");
            OutputStream out = client.getOutputStream();
            out.write(new byte[50]);
            // Shutting the output gives the Receiver end-of-stream after 50 of the 100 bytes it
            // expects.
            client.shutdownOutput();
            finished.clear();
            receiver.receiveFile(target, 100);
            assertFalse(target.exists());
            assertEquals("Error", receiver.getStatusText());
            // On failure the listener is told the transfer finished with a null file.
            assertNull(finished.get(0));
            // Once x.bin exists again, the next free name is "new x.bin".
            Files.write(target.toPath(), new byte[1]);
            assertEquals("new x.bin", receiver.nextAvailableFile("x.bin").getName());
        }
    }
}
