/*
 * The game's activity. The engine that runs the game's Lua code is not part of this project; this
 * activity starts crash reporting, sets up the SDK bridge, hands it the activity's lifecycle, and
 * offers the engine's Lua bridge one static entry for SDK requests.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltavio.utils.BuglyControl;
import com.jaltavio.utils.ConstantControl;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {

    private static PfHandlerImp sdkHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuglyControl.initBugly(this, ConstantControl.BUGLY_KEY, ConstantControl.BUGLY_CONTROL);
        sdkHandler = new PfHandlerImp();
        sdkHandler.init(this);
    }

    /**
     * Called by Lua with a request as a JSON string; a string that is not JSON reaches the handler
     * as null and gets no answer.
     */
    public static void doSdkReq(String req) {
        JSONObject json = null;
        try {
            json = new JSONObject(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdkHandler.doSdkReq(json);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkHandler.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkHandler.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkHandler.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkHandler.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkHandler.onActivityResult(requestCode, resultCode, data);
    }
}
