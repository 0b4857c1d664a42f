/*
 * Stand-in for Bugly's crash-reporting SDK, whose servers cannot be reached from here: it only
 * logs that crash reporting started for the app id.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting started for " + appId + " (debug " + isDebug + ")");
    }
}
