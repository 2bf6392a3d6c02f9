/*
 * Tracks one file's byte count during a send or receive, recomputing speed and calling the owner's
 * onTick only when more than a second has passed; finish reports the file as done to the owner.
 */
package com.nabinbhandari.lam.modules.fileutils;

class FileProgress {

    final long totalBytes;
    private final Transfer owner;
    float speed = 0;// in MBps
    long lastBytes = 0;
    private long lastTime = 0;


    FileProgress(long totalBytes, Transfer owner) {
        this.totalBytes = totalBytes;
        this.owner = owner;
        lastTime = System.currentTimeMillis() - 200;
    }


    void update(long transferredBytes) {
        long current = System.currentTimeMillis();
        if (current - lastTime > 1000) {
            // Example: 3,145,728 new bytes over 1500 ms gives 1000 × 3145728 / (1500 × 1048576) =
            // 2.0 MB/s.
            speed = 1000f * (transferredBytes - lastBytes) / ((current - lastTime) * 1048576f);
            lastBytes = transferredBytes;
            lastTime = current;
            owner.onTick(current);
        }
    }


    void finish() {
        owner.onFileFinished(this);
    }
}
