// Stand-in for PRDownloader: working replacement for com.downloader.Error (a failed download: HTTP status or I/O error).
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
