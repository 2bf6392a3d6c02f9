/*
 * Reads one FileRequest from the receiver's socket, stores its total size and file list on the
 * Receiver, then passes it to the listener to decide whether to accept. Deserialization resolves
 * only classes named in an allow list, so any other class in the stream fails the read. On failure
 * the receiver is marked inactive and given ERROR status.
 */
package com.nabinbhandari.lam.modules.fileutils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class RequestReader implements Runnable {

    final Receiver receiver;

    /**
     * Covers the request, its items and their File and String fields, and the list and array
     * classes that a List of FileItem may serialize as; any other list type is refused.
     */
    private static final Set<String> REQUEST_CLASSES = new HashSet<>(Arrays.asList(
            FileRequest.class.getName(),
            FileItem.class.getName(),
            File.class.getName(),
            String.class.getName(),
            "java.util.ArrayList",
            "java.util.LinkedList",
            "java.util.Arrays$ArrayList",
            "java.util.Collections$UnmodifiableRandomAccessList",
            "java.util.Collections$UnmodifiableList",
            "java.util.Collections$UnmodifiableCollection",
            "[Ljava.lang.Object;",
            "[L" + FileItem.class.getName() + ";"));

    RequestReader(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {

            // The object stream is created on this thread because its constructor blocks until it
            // reads the stream header.
            ObjectInputStream objectInputStream = new ObjectInputStream(receiver.input) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!REQUEST_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in file request");
                    }
                    return super.resolveClass(desc);
                }
            };

            FileRequest fileRequest = (FileRequest) objectInputStream.readObject();
            receiver.totalBytes = fileRequest.totalSize;
            receiver.setFiles(fileRequest.fileItems);

            receiver.listener.onRequest(fileRequest, receiver);

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            receiver.active = false;
            receiver.setStatus(Status.ERROR);
        }
    }
}
