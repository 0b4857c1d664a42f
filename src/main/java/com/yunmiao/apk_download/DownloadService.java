/*
 * Downloads the obb from ObbHelper's URL into ObbHelper's path on a worker thread. A partial file
 * resumes from its DBHelper record with an HTTP Range request, and the record follows the
 * progress. Broadcasts go to this app alone: "STATE" when a download starts, "UPDATE" with "total"
 * and "current" bytes (the last one once, with current == total), and on a failure "RETRY" with
 * "count", the retries left out of MAX_RETRY; once they have run out the count starts over.
 */
package com.yunmiao.apk_download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService {

    private static final String TAG = "DownloadService";
    private static final int MAX_RETRY = 3;
    private static DownloadService instance;
    private Context context;
    private int retries = MAX_RETRY;
    /**
     * The thread of the running download; a download whose thread is no longer this one stops and
     * broadcasts nothing more.
     */
    private volatile Thread worker;

    public static synchronized DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }

    public void Init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A null record starts a fresh download for ObbHelper's version.
     */
    public void startDownload(FileInfo fileInfo) {
        FileInfo record = fileInfo != null ? fileInfo : new FileInfo(ObbHelper.getInstance().getVersion(), 0, 0);
        worker = new Thread(() -> download(record));
        worker.start();
    }

    public void clear() {
        worker = null;
    }

    private void download(FileInfo record) {
        Thread self = Thread.currentThread();
        long progress = record.getProgress();
        send(new Intent("STATE"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ObbHelper.getInstance().getURL()).openConnection();
            if (progress > 0) {
                connection.setRequestProperty("Range", "bytes=" + progress + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                progress = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = progress + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(ObbHelper.getInstance().getObbPath(), "rw")) {
                out.setLength(progress);
                out.seek(progress);
                byte[] buffer = new byte[64 * 1024];
                long percent = -1;
                int read;
                while (worker == self && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress += read;
                    long now = progress * 100 / length;
                    if (now != percent) {
                        percent = now;
                        DBHelper.getInstance().saveFileInfo(new FileInfo(record.getVersion(), progress, length));
                        if (progress < length) {
                            send(new Intent("UPDATE").putExtra("total", length).putExtra("current", progress));
                        }
                    }
                }
            }
            if (worker != self) {
                return;
            }
            if (progress < length) {
                throw new IOException("connection closed at " + progress + " of " + length);
            }
            retries = MAX_RETRY;
            send(new Intent("UPDATE").putExtra("total", length).putExtra("current", progress));
        } catch (IOException e) {
            Log.w(TAG, "download failed", e);
            if (worker == self) {
                retries--;
                send(new Intent("RETRY").putExtra("count", retries));
                if (retries == 0) {
                    retries = MAX_RETRY;
                }
            }
        }
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
