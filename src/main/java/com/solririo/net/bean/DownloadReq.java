/*
 * The body of a check request: the app's version and its app id, sent as JSON.
 */
package com.solririo.net.bean;

public class DownloadReq {

    private final String version;
    private final String appId;

    public DownloadReq(String version, String appId) {
        this.version = version;
        this.appId = appId;
    }
}
