/*
 * Shared progress and status bookkeeping for sending and receiving. Each file adds a FileProgress
 * to progressList; its ticks ask the listener to refresh at most about once a second, and each
 * finished file adds its size to completedBytes until the count reaches fileCount, which sets
 * COMPLETED. getProgressPercent also updates the transferredBytes shown by getSizeText, so the
 * size text reflects the most recent percent call.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.UsersFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Transfer {

    private int fileCount = 0;
    private int finishedFiles = 0;
    long totalBytes = 0;
    private long completedBytes = 0;
    private long transferredBytes = 0;
    private long lastTickMillis = System.currentTimeMillis();
    private static final int UPDATE_INTERVAL_MS = 1000;

    Status status;
    final TransferListener listener;
    final List<FileProgress> progressList = new ArrayList<>();
    List<FileItem> files;
    String displayName;


    Transfer(boolean sending, TransferListener listener) {
        // Senders start as WAITING and receivers as RECEIVING.
        this.status = sending ? Status.WAITING : Status.RECEIVING;
        this.listener = listener;
    }


    /**
     * One item named a.txt gives "a.txt"; three items give "3 files".
     */
    void setFiles(List<FileItem> items) {
        files = items;
        fileCount = items.size();
        if (fileCount == 1) {
            displayName = items.get(0).fileName;
        } else{
            displayName = items.size() + " files";
        }
    }


    public String getDisplayName() {
        // Until the file list arrives, the status name is shown as the display name.
        if (files == null) return status.toString();
        return displayName;
    }


    private void notifyListener() {
        listener.refresh();
    }


    void onTick(long now) {
        long ms = now - lastTickMillis;
        if (ms > UPDATE_INTERVAL_MS) {
            notifyListener();
            lastTickMillis = now;
        }
    }


    void onFileFinished(FileProgress progress) {
        completedBytes += progress.totalBytes;
        finishedFiles++;
        // On the last file, transferredBytes is set to the full total so the size text reads as
        // complete.
        if (finishedFiles == fileCount) {
            transferredBytes = totalBytes;
            setStatus(Status.COMPLETED);
        }
    }


    void setStatus(Status status) {
        this.status = status;
        notifyListener();
    }


    public String getStatusText() {
        return status.toString();
    }


    public boolean isFinished() {
        return status == Status.COMPLETED || status == Status.ERROR || status == Status.REJECTED;
    }


    /**
     * Falls back to the raw peer name, such as an IP address, when the finder returns no user
     * name.
     */
    public String resolveName(UsersFinder usersFinder) {
        String peerName = getPeerName();
        String name = usersFinder.getUserName(peerName);
        if (name == null) name = peerName;
        return name;
    }


    public String getSpeedText() {
        // The speed shown is that of the most recently started file.
        if (progressList.isEmpty()) return "0MBps";
        return String.format(Locale.US, "%.2fMBps",
                progressList.get(progressList.size() - 1).speed);
    }


    public String getSizeText() {
        return String.format(Locale.US, "%.2fMB/%.2fMB", toMegabytes(transferredBytes), toMegabytes(totalBytes));
    }


    static float toMegabytes(long bytes) {
        return bytes / 1048576f;
    }


    /**
     * Example: 4 MB completed plus 1 MB of the current file out of 10 MB gives (100 × 5) / 10 =
     * 50.
     */
    public int getProgressPercent() {
        if (totalBytes == 0 || progressList.isEmpty()) return 0;
        if (status == Status.COMPLETED) {
            transferredBytes = completedBytes;
            return 100;
        }
        FileProgress lastProgress = progressList.get(progressList.size() - 1);
        transferredBytes = completedBytes + lastProgress.lastBytes;
        return (int) ((100f * transferredBytes) / totalBytes);
    }


    protected abstract String getPeerName();


    public abstract File getFile(boolean folder);


    public abstract void closeSocket();

}
