/*
 * Runs one outgoing transfer: connects to the peer, sends a request listing the files, then waits
 * for the peer's answer. On accept it sends each file once the peer asks for it with a next code;
 * on reject it tells the listener. The socket is kept on the Sender and is closed however the run
 * ends.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.NetworkUtils;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

class SendTask implements Runnable {

    final Sender sender;

    SendTask(Sender sender) {
        this.sender = sender;
    }

    // It sends request and if it gets the response and said YES, it sends the file
    @Override
    public void run() {
        try {
            // Connects to port 4445 on peerName and stores the socket on the sender so the finally
            // block can close it.
            sender.socket = new Socket(sender.peerName, 4445);

            OutputStream outputStream = sender.socket.getOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

            FileRequest request = FileRequest.createRequest(sender.fileItems);
            sender.totalBytes = request.totalSize;

            sender.setFiles(request.fileItems);

            objectOutputStream.writeObject(request);
            // The flush makes the request reach the peer before this side blocks reading the
            // answer.
            objectOutputStream.flush();

            // Got REJECT/ACCEPT response? If accept then only send the file..
            System.out.println("Waiting response from receiver..");

            ObjectInputStream objectInputStream
                    = new ObjectInputStream(sender.socket.getInputStream());
            // the receiver answers with file request codes only
            objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(FileRequest.class.getName() + ";!*"));

            FileRequest response = (FileRequest) objectInputStream.readObject();
            sender.setStatus(Status.SENDING);
            if (response.code.equals(FileRequest.ACCEPT)) {

                // Sending files..

                for (FileItem fileItem : sender.fileItems) {
                    // One code is read per file, and a file is sent only when that code is next;
                    // any other code skips that file and the loop moves on.
                    response = (FileRequest) objectInputStream.readObject();
                    if (response.code.equals(FileRequest.NEXT)) {
                        sender.sendFile(fileItem.file, outputStream, fileItem.fileSize);
                    }
                }
            } else if (response.code.equals(FileRequest.REJECT)) {
                sender.listener.onRejected(request);
                sender.setStatus(Status.REJECTED);
            }
            outputStream.flush();
        } catch (IOException | ClassNotFoundException e) {
            // Any network or class failure is reported as a finished send with a null file, which
            // the listener contract treats as failure.
            sender.listener.onFinished(true, null);
            sender.setStatus(Status.ERROR);
        } finally {
            NetworkUtils.closeQuietly(sender.socket);
        }
    }
}
