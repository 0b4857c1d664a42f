/*
 * Stand-in for the publisher's sign-in and billing SDK, which is not rebuilt here. Every call logs
 * its name and arguments under the tag "PwrdSDK". Init keeps the listeners and reports success; a
 * login succeeds with a uid and token made here; logout succeeds; a payment is never made and is
 * answered as failed; the views it would open report that they opened.
 */
package com.wanmei.pwrdsdk_lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class PwrdSDKUIPlatform {

    private static final PwrdSDKUIPlatform INSTANCE = new PwrdSDKUIPlatform();
    private IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback;
    private IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback;

    public static PwrdSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    private static void log(String name, Object... args) {
        Log.i("PwrdSDK", name + " " + Arrays.toString(args));
    }

    public void initPwrd(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback initCallback,
                         IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback,
                         IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        log("initPwrd", activity);
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        initCallback.onInitSuccess();
    }

    public void loginByPwrdView(Activity activity) {
        log("loginByPwrdView", activity);
        String uid = UUID.randomUUID().toString();
        loginCallback.onLoginSuccess(uid, UUID.nameUUIDFromBytes(uid.getBytes()).toString(), "guest");
    }

    public void logout(Activity activity) {
        log("logout", activity);
        logoutCallback.onLogoutSuccess("logged out");
    }

    public void gameAddCash(Activity activity, String itemId, String orderId, String roleId, String zoneId,
                            String notifyURL, String extra, IPwrdSdkAPICallback.IPwrdPayCallback callback) {
        log("gameAddCash", itemId, orderId, roleId, zoneId, notifyURL, extra);
        callback.onPayFail(-1, "no billing service");
    }

    public void openAIHelpElva(Activity activity, String roleId, String roleName, String zoneId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        log("openAIHelpElva", roleId, roleName, zoneId);
        callback.onOpenSuccess();
    }

    public void userCenterByPwrdView(Activity activity, IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback) {
        log("userCenterByPwrdView", activity);
        callback.onOpenSuccess();
    }

    public void openUrlByGame(Activity activity, String url, boolean showNavbar) {
        log("openUrlByGame", url, showNavbar);
    }

    public void registerPwrdPush(Activity activity, String roleId, String zoneId) {
        log("registerPwrdPush", roleId, zoneId);
    }

    public void trackEventRoleLogin(Activity activity, String... fields) {
        log("trackEventRoleLogin", (Object[]) fields);
    }

    public void trackEventRoleLoginError(Activity activity, String... fields) {
        log("trackEventRoleLoginError", (Object[]) fields);
    }

    public void trackEventRoleUpdate(Activity activity, String... fields) {
        log("trackEventRoleUpdate", (Object[]) fields);
    }

    public void trackEventRoleLogout(Activity activity, String... fields) {
        log("trackEventRoleLogout", (Object[]) fields);
    }

    public void trackEventRoleCreate(Activity activity, String... fields) {
        log("trackEventRoleCreate", (Object[]) fields);
    }

    public void trackEventAD(Activity activity, String eventName, Map<String, Object> eventData) {
        log("trackEventAD", eventName, eventData);
    }

    public void wanmeiTrackEvent(Activity activity, String eventName, Map<String, String> eventData) {
        log("wanmeiTrackEvent", eventName, eventData);
    }

    public void wanmeiGameResReqEvent(Activity activity, String... fields) {
        log("wanmeiGameResReqEvent", (Object[]) fields);
    }

    public void wanmeiGameUpdateAssetEvent(Activity activity, String... fields) {
        log("wanmeiGameUpdateAssetEvent", (Object[]) fields);
    }

    public void wanmeiGameResDecEvent(Activity activity, String... fields) {
        log("wanmeiGameResDecEvent", (Object[]) fields);
    }

    public void wanmeiGameGetServerListEvent(Activity activity, String... fields) {
        log("wanmeiGameGetServerListEvent", (Object[]) fields);
    }

    public void onCreate(Activity activity, Intent intent) {
        log("onCreate", activity, intent);
    }

    public void onResume(Activity activity) {
        log("onResume", activity);
    }

    public void onPause(Activity activity) {
        log("onPause", activity);
    }

    public void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }
}
