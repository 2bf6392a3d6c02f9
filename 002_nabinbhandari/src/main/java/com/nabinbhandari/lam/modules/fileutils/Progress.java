/*
 * Tracks one file's byte count and speed for its Transfer. update samples the speed and may
 * trigger a listener notification, and finish reports the file as done to the owner.
 */
package com.nabinbhandari.lam.modules.fileutils;

class Progress {
    float speed;
    long lastBytes;
    private final Transfer owner;
    final long size;
    private long lastTime;

    Progress(long fileSize, Transfer owner) {
        this.speed = 0;
        this.lastBytes = 0;
        this.lastTime = 0;
        this.size = fileSize;
        this.owner = owner;
        // Backdated by 200 ms, so the first speed sample comes after about 800 ms of real time.
        this.lastTime = System.currentTimeMillis() - 200;
    }

    // Recomputes the speed in MB/s at most once per second.
    void update(long count) {
        long current = System.currentTimeMillis();
        if (current - lastTime > 1000) {
            // For example, 2,097,152 bytes over 2,000 ms gives 2,097,152,000 / 2,097,152,000 = 1.0
            // MB/s.
            speed = (count - lastBytes) * 1000f / ((current - lastTime) * 1024 * 1024);
            lastBytes = count;
            lastTime = current;
            owner.maybeNotify(current);
        }
    }

    void finish() {
        owner.onFileFinished(this);
    }
}
