// Stand-in for PRDownloader: working replacement for com.downloader.OnCancelListener (called on the main thread).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
