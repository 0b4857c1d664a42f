/*
 * Keeps the download record in a small SQLite database. onCreate opens the database file, creating
 * it when missing, so it is called again after that file has been deleted.
 */
package com.yunmiao.apk_download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {

    private static final String DB_NAME = "download.db";
    private static DBHelper instance;
    private static String dbPath;
    private SQLiteDatabase db;

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    public static String getDbPath() {
        return dbPath;
    }

    public synchronized void onCreate(Context context) {
        if (db != null) {
            db.close();
        }
        dbPath = context.getDatabasePath(DB_NAME).getPath();
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS file_info (id INTEGER PRIMARY KEY, version INTEGER, progress INTEGER, length INTEGER)");
    }

    /**
     * Returns the stored record, or null when none has been stored.
     */
    public synchronized FileInfo getFileInfo() {
        try (Cursor cursor = db.rawQuery("SELECT version, progress, length FROM file_info", null)) {
            return cursor.moveToFirst() ? new FileInfo(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2)) : null;
        }
    }

    public synchronized void saveFileInfo(FileInfo fileInfo) {
        db.execSQL("INSERT OR REPLACE INTO file_info (id, version, progress, length) VALUES (1, ?, ?, ?)",
                new Object[]{fileInfo.getVersion(), fileInfo.getProgress(), fileInfo.getLength()});
    }
}
