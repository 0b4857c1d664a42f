/*
 * The one download record: the app version the obb belongs to, the bytes already written, and the
 * file's full length (0 while unknown).
 */
package com.yunmiao.apk_download;

public class FileInfo {

    private final int version;
    private final long progress;
    private final long length;

    public FileInfo(int version, long progress, long length) {
        this.version = version;
        this.progress = progress;
        this.length = length;
    }

    public int getVersion() {
        return version;
    }

    public long getProgress() {
        return progress;
    }

    public long getLength() {
        return length;
    }
}
