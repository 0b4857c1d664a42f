/*
 * The check server's answer, decoded by Gson: the obb's expected MD5, its download URL, its size in
 * bytes, and whether this app version may still be updated.
 */
package com.solririo.net.bean;

public class DownloadBean {

    private String obbMd5;
    private String obbPath;
    private long obbSize;
    private boolean updatable;
}
