// Stand-in for PRDownloader: working replacement for com.downloader.OnPauseListener (called on the main thread).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
