/*
 * Fixed server address, version and source strings; SERVER also yields the API base URL.
 */
package com.solririo.utils;

public class GlobalConst {

    public static final String SERVER = "http://login.game.example:5050/check";
    public static final String VERSION = "1.1.0";
    public static final String SOURCE = "lhsgz_th_dcp-android_20201125";

}
