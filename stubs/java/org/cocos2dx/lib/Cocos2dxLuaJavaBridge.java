/*
 * Stand-in for the game engine's Lua bridge (the engine is not part of this project): it logs the
 * Lua global function and the string it would be called with.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
    }
}
