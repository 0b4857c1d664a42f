/*
 * Starts crash reporting for the given app key, but only when the control flag is true.
 */
package com.jaltavio.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyControl {

    public static void initBugly(Context context, String buglykey, boolean control) {
        if (control) {
            CrashReport.initCrashReport(context, buglykey, false);
        }
    }
}
