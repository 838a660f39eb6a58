// Stand-in for PRDownloader: working replacement for com.downloader.Status.
package com.downloader;

public enum Status {
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED,
    UNKNOWN
}
