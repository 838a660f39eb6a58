// Stand-in for PRDownloader: working replacement for com.downloader.request.DownloadRequest (one download: a background thread writes dirPath/fileName.temp, renamed to fileName when done; resume asks for the rest with a Range header; listeners run on the main thread).
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadRequest {
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private final File tempFile;
    private final int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private Thread worker;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        file = new File(dirPath, fileName);
        tempFile = new File(dirPath, fileName + ".temp");
        downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public static DownloadRequest find(int downloadId) {
        return requests.get(downloadId);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        requests.put(downloadId, this);
        launch();
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public synchronized void pause() {
        if (status != Status.RUNNING) return;
        status = Status.PAUSED;
        worker = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (onPauseListener != null) onPauseListener.onPause();
            }
        });
    }

    public synchronized void resume() {
        if (status == Status.PAUSED) launch();
    }

    public synchronized void cancel() {
        status = Status.CANCELLED;
        worker = null;
        requests.remove(downloadId);
        tempFile.delete();
        post(new Runnable() {
            @Override
            public void run() {
                if (onCancelListener != null) onCancelListener.onCancel();
            }
        });
    }

    private synchronized void launch() {
        status = Status.RUNNING;
        // Each start or resume gets a new daemon thread in this stub; PRDownloader runs downloads
        // on its shared executor.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(Thread.currentThread());
            }
        }, "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            }
        });
    }

    // Runs on the worker thread; once pause/cancel/resume replaced this worker it writes and reports nothing more.
    private void download(Thread self) {
        HttpURLConnection connection = null;
        try {
            long done;
            synchronized (this) {
                if (worker != self) return;
                tempFile.getParentFile().mkdirs();
                done = tempFile.length();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code == 200) done = 0;
            else if (code != 206 && !(code == 416 && done > 0)) throw new IOException("HTTP status " + code);
            if (code != 416) {
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : done + length;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tempFile, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    long reported = -1;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        synchronized (this) {
                            if (worker != self) return;
                            out.write(buffer, 0, count);
                        }
                        done += count;
                        long percent = total > 0 ? done * 100 / total : done;
                        if (percent != reported) {
                            reported = percent;
                            final Progress progress = new Progress(done, total);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onProgressListener != null && status != Status.CANCELLED) onProgressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            synchronized (this) {
                if (worker != self) return;
                if (!tempFile.renameTo(file)) throw new IOException("Cannot rename " + tempFile + " to " + file);
                finish(Status.COMPLETED);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            synchronized (this) {
                if (worker != self) return;
                finish(Status.FAILED);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (onDownloadListener != null) onDownloadListener.onError(new Error(e.toString()));
                }
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void finish(Status result) {
        status = result;
        worker = null;
        requests.remove(downloadId);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
