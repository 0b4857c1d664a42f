/*
 * Checks that the app's OBB directory can be created, written and read back, by writing a one-byte
 * probe file and reading it again.
 */
package com.solririo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObbCheckUtil {


    /**
     * Returns false if the directory cannot be made, the probe file cannot be created, the bytes
     * read back differ, or any IOException occurs. It returns true only after reading back exactly
     * "1", and only then is the probe file deleted.
     */
    public static boolean checkObbFilePermiss(Context context) {
        File obbDir = context.getObbDir();
        if (!obbDir.exists() && !obbDir.mkdirs()) {
            return false;
        }
        try {
            File testFile = new File(obbDir, "test.file");
            // A probe file left from an earlier run is reused and overwritten, not treated as an
            // error.
            if (!testFile.exists() && !testFile.createNewFile()) {
                Log.i("PermissCheckUtil", "create file faild");
                return false;
            }
            byte[] writeBuffer = "1".getBytes();
            try (OutputStream outputStream = new FileOutputStream(testFile)) {
                outputStream.write(writeBuffer);
                outputStream.flush();
            }
            byte[] readBuffer = new byte[1024];
            int length;
            try (InputStream inputStream = new FileInputStream(testFile)) {
                length = inputStream.read(readBuffer);
            }
            // Only the bytes actually read are copied, so the comparison sees "1" and not a
            // 1024-byte buffer padded with zeros.
            byte[] data = new byte[length];
            System.arraycopy(readBuffer, 0, data, 0, length);
            if ("1".equals(new String(data))) {
                if (testFile.exists()) {
                    testFile.delete();
                }
                Log.i("PermissCheckUtil", "has obb dir read write permiss");
                return true;
            } else {
                Log.i("PermissCheckUtil", "data equals faild");
                return false;
            }
        } catch (IOException e) {
            Log.i("PermissCheckUtil", "exception:" + Log.getStackTraceString(e));
            return false;
        }
    }
}
