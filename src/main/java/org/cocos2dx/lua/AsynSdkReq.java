/*
 * Base of the Lua-to-SDK bridge. A request is a JSON object whose "cmd" names the command;
 * parseReq keeps that number in mSdkCmd for the subclass's doSdkReq. Every answer goes back to Lua
 * through setRet as one JSON string. The commands every SDK shares, quit and is-logged-in, and
 * empty lifecycle hooks live here.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsynSdkReq {

    /**
     * The Lua global function that receives every answer.
     */
    private static final String LUA_CALLBACK = "onSdkRet";

    protected Activity curActivity;
    protected boolean isSdkInit;
    protected int mSdkCmd;
    /**
     * Set by a login success and cleared by a logout success.
     */
    protected boolean hasLogin;

    public abstract void init(Activity activity);

    public abstract void doSdkReq(JSONObject req);

    /**
     * Returns the request with its command in mSdkCmd, or null for a null request or one without
     * a command.
     */
    protected JSONObject parseReq(JSONObject req) {
        if (req == null || !req.has("cmd")) {
            return null;
        }
        mSdkCmd = req.optInt("cmd");
        return req;
    }

    protected void setRet(int ret, int type, int code, String data, int cmd) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("ret", ret);
            jsObj.put("type", type);
            jsObj.put("code", code);
            jsObj.put("data", data);
            jsObj.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_CALLBACK, jsObj.toString());
    }

    protected void doSdkQuit(JSONObject req) {
        setRet(1, 2, 0, null, 3);
        curActivity.finish();
    }

    protected void isLogin() {
        setRet(1, 2, 0, String.valueOf(hasLogin), 29);
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onRestart() {
    }

    protected void onDestroy() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
