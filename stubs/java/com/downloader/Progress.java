// Stand-in for PRDownloader: working replacement for com.downloader.Progress (bytes written so far and the file's total size, -1 when unknown).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
