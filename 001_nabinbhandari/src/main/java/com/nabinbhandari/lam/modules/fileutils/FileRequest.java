/*
 * Serializable message exchanged over a transfer socket. A request carries the file list and their
 * summed size. Three shared constants with no items act as the accept, reject and send-next
 * signals, and each is identified by its code string.
 */
package com.nabinbhandari.lam.modules.fileutils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class FileRequest implements Serializable {

    private static final String REQUEST = "a quick brown";
    static final String ACCEPT = "fox jumps over";
    static final String REJECT = "the lazy dog";
    static final String NEXT = "send next";

    static final FileRequest ACCEPT_RESPONSE = new FileRequest(ACCEPT, null, 0);
    static final FileRequest REJECT_RESPONSE = new FileRequest(REJECT, null, 0);
    static final FileRequest SEND_NEXT = new FileRequest(NEXT, null, 0);

    final String code;
    public final List<FileItem> fileItems;

    final long totalSize;


    private FileRequest(String code, List<FileItem> fileItems, long totalSize) {
        this.code = code;
        this.fileItems = fileItems;
        this.totalSize = totalSize;
    }


    static FileRequest createRequest(List<FileItem> fileItems) {
        // A null or empty list is refused; otherwise the size is the sum of the item sizes, so
        // files of 2 MB and 3 MB give a total of 5 MB.
        if (fileItems == null || fileItems.isEmpty()) throw new IllegalArgumentException("Invalid request");
        long size = 0;
        for (FileItem item : fileItems) {
            size += item.fileSize;
        }
        return new FileRequest(REQUEST, fileItems, size);
    }

    /**
     * Uses singular wording for one file and the file count otherwise; the size is shown in MB to
     * two decimals in US format, so 5,242,880 bytes shows as 5.00 MB.
     */
    public String getPermissionMessage() {
        if (fileItems.size() == 1)
            return String.format(Locale.US, "Do you want to receive a file? Name: %s, Size: %.2f MB",
                    fileItems.get(0).fileName,
                    Transfer.toMegabytes(totalSize));
        else
            return String.format(Locale.US, "Do you want to receive %d files? Total size: %.2f MB",
                    fileItems.size(),
                    Transfer.toMegabytes(totalSize));
    }

}
