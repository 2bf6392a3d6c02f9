/*
 * Base of Sender and Receiver, holding their shared progress state. Subclasses set the items and
 * total size from the request, add one Progress per file, and report through the TransferListener.
 * Each finished file adds to transferredBytes, and the last one sets COMPLETED. Every status
 * change notifies the listener, while progress ticks notify at most once per second. The getters
 * turn this state into display text and a percentage.
 */
package com.nabinbhandari.lam.modules.fileutils;

import com.nabinbhandari.lam.modules.UserFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Transfer {
    String displayName;
    List<FileItem> items;
    private int fileCount = 0;
    private int completedCount = 0;
    long totalSize = 0;
    private long transferredBytes = 0;
    private long doneBytes = 0;
    private long lastUpdate = System.currentTimeMillis();
    final List<Progress> progresses = new ArrayList<>();
    Status status;
    final TransferListener listener;

    Transfer(boolean sender, TransferListener listener) {
        // Senders start WAITING for a reply, and receivers start RECEIVING.
        this.status = sender ? Status.WAITING : Status.RECEIVING;
        this.listener = listener;
    }

    void setItems(List<FileItem> items) {
        this.items = items;
        fileCount = items.size();
        // For example, one item shows its file name and three items show "3 files".
        if (fileCount == 1)
            displayName = items.get(0).fileName;
        else
            displayName = items.size() + " files";
    }

    public String getName() {
        // Until the request is known, the status name stands in as the name.
        if (items == null)
            return status.toString();
        return displayName;
    }

    protected abstract String getAddress();

    public abstract File getFile(boolean folderOnly);

    public abstract void close();

    private void notifyProgress() {
        listener.onProgressChanged();
    }

    // Notifies the listener at most once per second.
    void maybeNotify(long current) {
        if (current - lastUpdate > 1000) {
            notifyProgress();
            lastUpdate = current;
        }
    }

    void onFileFinished(Progress progress) {
        // Adds the expected file size, not the bytes counted.
        transferredBytes += progress.size;
        completedCount++;

        // On the last file, for example the third of three, doneBytes is set to the full total.
        if (completedCount == fileCount) {
            doneBytes = totalSize;
            setStatus(Status.COMPLETED);
        }
    }

    void setStatus(Status status) {
        this.status = status;
        notifyProgress();
    }

    public String getStatusText() {
        return status.toString();
    }

    public boolean isFinished() {
        return status == Status.COMPLETED || status == Status.ERROR || status == Status.REJECTED;
    }

    /**
     * Prefers the name broadcast from the peer's address, and falls back to the address itself.
     */
    public String getDisplayName(UserFinder userFinder) {
        String address = getAddress();
        String name = userFinder.findName(address);
        return name != null ? name : address;
    }

    public String getSpeedText() {
        if (progresses.isEmpty())
            return "0MBps";

        // Only the latest file's speed is shown.
        Progress lastProgress = progresses.get(progresses.size() - 1);

        return String.format(Locale.US, "%.2fMBps", lastProgress.speed);
    }

    /**
     * doneBytes is refreshed by getPercent, so this text shows the value from the last getPercent
     * call.
     */
    public String getProgressText() {
        return String.format(Locale.US, "%.2fMB/%.2fMB", toMb(doneBytes), toMb(totalSize));
    }

    static float toMb(long size) {
        return size / (1024f * 1024f);
    }

    /**
     * Also stores doneBytes: the sizes of finished files plus the current file's bytes at its last
     * sample. For example, 3 MB finished plus 2 MB of the current file out of 10 MB gives 50.
     */
    public int getPercent() {
        int percent = 0;
        if (totalSize != 0 && !progresses.isEmpty()) {
            if (status == Status.COMPLETED) {
                doneBytes = transferredBytes;
                percent = 100;
            } else {
                Progress lastProgress = progresses.get(progresses.size() - 1);
                doneBytes = lastProgress.lastBytes + transferredBytes;
                percent = (int) (100 * doneBytes / (float) totalSize);
            }
        }
        return percent;
    }
}
