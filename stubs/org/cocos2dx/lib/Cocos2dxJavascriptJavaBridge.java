package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x JS bridge (the engine and its JS game are not here): logs each script
 * it is asked to evaluate under the tag "JSBridge".
 */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.i("JSBridge", script);
        return 1;
    }
}
