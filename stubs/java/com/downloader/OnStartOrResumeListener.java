// Stand-in for PRDownloader: working replacement for com.downloader.OnStartOrResumeListener (called on the main thread).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
