/*
 * Serializable description of one file to send, capturing its name and length at construction; a
 * zero length, which is also what a missing file reports, is refused with an IOException.
 */
package com.nabinbhandari.lam.modules.fileutils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class FileItem implements Serializable {

    final File file;
    final String fileName;
    final long fileSize;


    public FileItem(File file) throws IOException {
        this.file = file;
        this.fileName = file.getName();
        this.fileSize = file.length();
        if (fileSize == 0) throw new IOException("Size of file is 0 bytes.");

    }


    @Override
    public String toString() {
        return fileName;
    }
}
