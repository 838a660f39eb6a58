// Stand-in for PRDownloader: working replacement for com.downloader.OnProgressListener (called on the main thread).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
