/*
 * Knows where this version's obb file lives (main.<versionCode>.<package>.obb in the app's obb
 * directory) and keeps what the check server said of it: the download URL, the size and whether
 * the game has an obb at all.
 */
package com.yunmiao.apk_download;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class ObbHelper {

    private static ObbHelper instance;
    private String obbPath;
    private int version;
    private String url;
    private long obbSize;
    private boolean obbExist;

    public static synchronized ObbHelper getInstance() {
        if (instance == null) {
            instance = new ObbHelper();
        }
        return instance;
    }

    public void onCreate(Context context) {
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        obbPath = new File(context.getObbDir(), "main." + version + "." + context.getPackageName() + ".obb").getPath();
    }

    public String getObbPath() {
        return obbPath;
    }

    public int getVersion() {
        return version;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setObbSize(long obbSize) {
        this.obbSize = obbSize;
    }

    public void setObbExist(boolean obbExist) {
        this.obbExist = obbExist;
    }
}
