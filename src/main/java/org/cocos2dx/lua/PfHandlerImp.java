/*
 * Bridges Lua game requests to the PwrdSDKUIPlatform singleton and sends results back through the
 * inherited setRet. init registers login and logout listeners once. After that, doSdkReq decodes
 * each request and routes it by command number to login, payment, logout, user-center, help, URL
 * or event-tracking calls. Results the SDK reports later (login, logout, payment) come back from
 * callbacks as JSON carrying an errno code, tagged with the command they answer. Other commands
 * reply at once with no payload. Every SDK call and lifecycle forwarder uses the activity stored
 * by init, so init must run before anything else.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.wanmei.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.wanmei.pwrdsdk_lib.PwrdSDKUIPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PfHandlerImp extends AsynSdkReq {

    /**
     * Log tag used only by the logout callbacks.
     */
    private final String TAG = "PfHandlerImp";

    /**
     * Command numbers handled by doSdkReq alongside the literal ones (1, 2, 3, 8, 29, 36); a new
     * command must not reuse any of these values.
     */
    private final int SDK_TRACK_EVENT = 101;
    private final int SDK_AI_HELP = 102;
    private final int SDK_OPEN_URL = 103;

    // 事件追踪类型
    private final int EVENT_LOGIN = 1;
    private final int EVENT_LOGIN_FAILD = 2;
    private final int EVENT_ROLE_UPDATE = 3;
    private final int EVENT_ROLE_EXIT = 4;
    private final int EVENT_ROLE_CREATE = 5;
    private final int EVENT_AD = 6;
    private final int EVENT_COUNT = 7; // 玩美统计
    private final int EVENT_CHECK_VERSION = 8;
    private final int EVENT_RES_DOWN = 9;
    private final int EVENT_RES_UNZIP = 10;
    private final int EVENT_SERVER_LIST = 11;

    /**
     * 初始化SDK
     */
    @Override
    public void init(Activity activity) {
        // Stored first because the SDK lifecycle calls below and every later request pass
        // curActivity.
        curActivity = activity;
        // SDK生命周期onCreate
        PwrdSDKUIPlatform.getInstance().onCreate(curActivity, curActivity.getIntent());
        // 调用SDK初始化API
        PwrdSDKUIPlatform.getInstance().initPwrd(curActivity, () -> isSdkInit = true,
                new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String accessToken, String type) {
                hasLogin = true;
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("uid", uid);
                    jsObj.put("accessToken", accessToken);
                    jsObj.put("type", type);
                    // errno 1 marks success. The failure and cancel handlers below send 3 and 2
                    // under the same tag, so Lua tells the outcomes apart by errno alone.
                    jsObj.put("errno", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // EVENT_LOGIN is 1, the same number as the login command in doSdkReq, so this
                // result is routed as the answer to that request.
                setRet(1, 2, 0, jsObj.toString(), EVENT_LOGIN);
            }
            public void onLoginFail(int code, String msg, String type) {
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("code", code);
                    jsObj.put("message", msg);
                    jsObj.put("type", type);
                    jsObj.put("errno", 3);//其他错误
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, jsObj.toString(), EVENT_LOGIN);
            }
            // 登录取消
            public void onLoginCancel() {
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("errno", 2);//取消
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, jsObj.toString(), EVENT_LOGIN);
            }
            @Override
            public void onDisagreePrivacy() {

            }
        }, new IPwrdSdkAPICallback.IPwrdLogoutCallback() {

            @Override
            public void onLogoutSuccess(String message) {
                Log.i(TAG, "logout success:" + message);
                hasLogin = false;
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("errno", 21);//注销成功
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 8 is the logout command number from doSdkReq, which itself sends no reply; this
                // callback, or the failure one below with errno 23, is the only answer a logout
                // request gets.
                setRet(1, 2, 0, jsObj.toString(), 8);
            }

            @Override
            public void onLogoutFail(int errorCode, String errorMessage) {
                Log.i(TAG, "logout code:" + errorCode + " msg:" + errorMessage);
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("errno", 23);//注销失败
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, jsObj.toString(), 8);
            }
        });

    }

    /**
     * LuaJava桥接方式提供的api，供游戏层调用
     * @param req 异步请求
     */
    @Override
    public void doSdkReq(JSONObject req) {
        // A null result stops here without any reply. The switch then reads the inherited mSdkCmd,
        // which must hold the current request's command once parseReq returns.
        req = parseReq(req);
        if (req == null)
            return;
        switch (mSdkCmd) {
            case 1: // 登录
                doSdkLogin(req);
                break;
            case 2: // 充值
                doSdkPay(req);
                break;
            case 3: // 退出
                doSdkQuit(req);
                break;
            case 36: // 玩家中心
                openUserCenter(req);
                break;
            case 29: // 是否已登录
                isLogin();
                break;
            case SDK_TRACK_EVENT:
                trackEvent(req);
                break;
            case SDK_AI_HELP:
                openAIHelp(req);
                break;
            case SDK_OPEN_URL:
                // Replies before opening the page, with a null payload. A missing "url" is passed
                // as an empty string and a missing "showNavbar" as false.
                setRet(1, 2, 0, null, mSdkCmd);
                PwrdSDKUIPlatform.getInstance()
                        .openUrlByGame(curActivity , req.optString("url"), req.optBoolean("showNavbar"));
                break;
            case 8: // 注销
                doSdkLogout();
                break;
            default:
                // Unknown commands still get a null-payload reply tagged with their own number.
                setRet(1, 2, 0, null, mSdkCmd);
                break;
        }
    }

    /**
     * 登录
     */
    private void doSdkLogin(JSONObject req) {
        // Only opens the SDK login view. The immediate null reply just acknowledges the request;
        // the real outcome arrives later through the login listener registered in init, under the
        // same tag 1.
        PwrdSDKUIPlatform.getInstance().loginByPwrdView(curActivity);
        setRet(1, 2, 0, null, 1);
    }

    /**
     * 充值
     * @param req 请求参数
     */
    private void doSdkPay(JSONObject req) {
        // Every field is read with optString, so absent keys reach the SDK as empty strings. No
        // reply is sent here; Lua hears about the payment only from one of the callbacks below.
        PwrdSDKUIPlatform.getInstance().gameAddCash(
                curActivity,
                req.optString("itemId"), // 道具ID
                req.optString("orderId"), // 订单号
                req.optString("roleId"), // 角色ID
                req.optString("zoneId"), // 区服ID
                req.optString("notifyURL"), // 回调地址
                req.optString("extra"), // 透传参数
                new IPwrdSdkAPICallback.IPwrdPayCallback() {
                    @Override
                    public void onPayCancel() {
                        JSONObject jsObj = new JSONObject();
                        try {
                            // Payment outcomes use errno 12 (cancel), 11 (success) and 13
                            // (failure), all tagged 2 to match the pay command. onPayFail drops
                            // the SDK's code and message.
                            jsObj.put("errno", 12);//支付取消
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setRet(1, 2, 0, jsObj.toString(), 2);
                    }

                    @Override
                    public void onPaySuccess() {
                        JSONObject jsObj = new JSONObject();
                        try {
                            jsObj.put("errno", 11);//支付成功
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setRet(1, 2, 0, jsObj.toString(), 2);
                    }

                    @Override
                    public void onPayFail(int code, String msg) {
                        JSONObject jsObj = new JSONObject();
                        try {
                            jsObj.put("errno", 13);//支付失败
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setRet(1, 2, 0, jsObj.toString(), 2);
                    }
                });
    }

    /**
     * 打开AI客服
     * @param req 请求参数
     */
    private void openAIHelp(JSONObject req) {
        PwrdSDKUIPlatform.getInstance().openAIHelpElva(
                curActivity,//activity
                req.optString("roleId"), //roleID
                req.optString("roleName"),//roleName
                req.optString("zoneId"),//zone Id
                new IPwrdSdkAPICallback.IOpenAIHelpCallback() { // AI客服回调
                    @Override
                    public void onOpenSuccess() {

                    }

                    public void onOpenFail() {

                    }
                });
        // The reply is sent right after asking the SDK to open the view and does not wait for the
        // open callbacks.
        setRet(1, 2, 0, null, SDK_AI_HELP);
    }

    /**
     * 玩家中心
     */
    private void openUserCenter(JSONObject req) {
        // Acknowledged before the view is requested, and the open callbacks send nothing, so Lua
        // gets no notice of whether it opened.
        setRet(1, 2, 0, null, 36);
        PwrdSDKUIPlatform.getInstance().userCenterByPwrdView(
                curActivity,
                new IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback() {
                    @Override
                    public void onOpenSuccess() {

                    }

                    @Override
                    public void onOpenFail() {

                    }
                });
    }

    /**
     * 事件追踪
     */
    private void trackEvent(JSONObject req) {
        // A missing or non-numeric "type" becomes -1. Both branches send the same reply before any
        // tracking, so Lua always gets one acknowledgement even when nothing is tracked.
        int type = req.optInt("type", -1);
        if (type == -1) {
            setRet(1, 2, 0, null, SDK_TRACK_EVENT);
        } else {
            setRet(1, 2, 0, null, SDK_TRACK_EVENT);
            // Read up front for all role events. optString turns absent keys into empty strings,
            // so role events run even when fields are missing.
            String roleId = req.optString("roleId");
            String zoneId = req.optString("zoneId");
            String vipLevel = req.optString("vip");
            String roleLevel = req.optString("level");
            String ip = req.optString("ip");
            String port = req.optString("port");
            switch (type) {
                case EVENT_LOGIN:
                    PwrdSDKUIPlatform.getInstance().trackEventRoleLogin(
                            curActivity,
                            roleId,
                            zoneId,
                            vipLevel,
                            roleLevel,
                            ip, //serverIP
                            port);
                    // A successful role login also registers push for that role and zone. No other
                    // event does this.
                    PwrdSDKUIPlatform.getInstance().registerPwrdPush(curActivity,
                            roleId, //roleID
                            zoneId);//zone Id
                    break;
                case EVENT_LOGIN_FAILD:
                    PwrdSDKUIPlatform.getInstance().trackEventRoleLoginError(
                            curActivity,
                            roleId,
                            zoneId,
                            vipLevel,
                            roleLevel,
                            ip,
                            port);
                    break;
                case EVENT_ROLE_UPDATE:
                    PwrdSDKUIPlatform.getInstance().trackEventRoleUpdate(
                            curActivity,
                            roleId,
                            zoneId,
                            vipLevel,
                            roleLevel);
                    break;
                case EVENT_ROLE_EXIT:
                    PwrdSDKUIPlatform.getInstance().trackEventRoleLogout(
                            curActivity,
                            roleId,
                            zoneId,
                            vipLevel,
                            roleLevel);
                    break;
                case EVENT_ROLE_CREATE:
                    PwrdSDKUIPlatform.getInstance().trackEventRoleCreate(
                            curActivity,
                            roleId,
                            zoneId,
                            vipLevel,
                            roleLevel,
                            ip,
                            port);
                    break;
                case EVENT_AD:
                    String eventName = req.optString("eventName");
                    // optJSONObject yields null when "eventData" is absent or not an object;
                    // fromDataGetMap turns that into an empty map.
                    JSONObject eventData = req.optJSONObject("eventData");
                    PwrdSDKUIPlatform.getInstance().trackEventAD(
                            curActivity,
                            eventName,
                            fromDataGetMap(eventData));
                    break;
                case EVENT_COUNT:
                    String wmEventName = req.optString("eventName");
                    JSONObject wmEventData = req.optJSONObject("eventData");
                    PwrdSDKUIPlatform.getInstance().wanmeiTrackEvent(
                            curActivity,
                            wmEventName,
                            objMapToStrMap(fromDataGetMap(wmEventData)));
                    break;
                case EVENT_CHECK_VERSION:
                    // The resource-pipeline events pass "state", "url" and "msg" straight through.
                    // The unzip event below takes no url.
                    PwrdSDKUIPlatform.getInstance().wanmeiGameResReqEvent(
                            curActivity,
                            req.optString("state"),
                            req.optString("url"),
                            req.optString("msg"));
                    break;
                case EVENT_RES_DOWN:
                    PwrdSDKUIPlatform.getInstance().wanmeiGameUpdateAssetEvent(
                            curActivity,
                            req.optString("state"),
                            req.optString("url"),
                            req.optString("msg"));
                    break;
                case EVENT_RES_UNZIP:
                    PwrdSDKUIPlatform.getInstance().wanmeiGameResDecEvent(
                            curActivity,
                            req.optString("state"),
                            req.optString("msg"));
                    break;
                case EVENT_SERVER_LIST:
                    PwrdSDKUIPlatform.getInstance().wanmeiGameGetServerListEvent(
                            curActivity,
                            req.optString("state"),
                            req.optString("url"),
                            req.optString("msg"));
                    break;
                default:
                    break;
            }
        }
    }

    // 将json数据转换成map
    private HashMap<String, Object> fromDataGetMap(JSONObject jsonData) {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonData == null)
            return map;
        Iterator<String> it = jsonData.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = jsonData.opt(key);
            map.put(key, value);
        }
        return map;
    }

    // 将map<String,Object>转换成Map<String,String>
    private HashMap<String, String> objMapToStrMap(HashMap<String, Object> objMap) {
        HashMap<String, String> strMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : objMap.entrySet()) {
            String value = entry.getValue().toString();
            strMap.put(entry.getKey(), value);
        }
        return strMap;
    }

    /**
     * Sends no reply itself; the outcome comes back through the logout listener registered in
     * init, tagged 8.
     */
    private void doSdkLogout() {
        PwrdSDKUIPlatform.getInstance().logout(curActivity);
    }

    /**
     * Each lifecycle forwarder calls the parent first and then the matching SDK hook with the
     * activity saved by init.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PwrdSDKUIPlatform.getInstance().onResume(curActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PwrdSDKUIPlatform.getInstance().onPause(curActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PwrdSDKUIPlatform.getInstance().onRestart(curActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PwrdSDKUIPlatform.getInstance().onDestroy(curActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PwrdSDKUIPlatform.getInstance().onNewIntent(curActivity, intent);
    }

    /**
     * Passes results of activities started by the SDK back to it, unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PwrdSDKUIPlatform.getInstance().onActivityResult(curActivity, requestCode, resultCode, data);
    }

}
