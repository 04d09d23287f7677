// Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so each script the game
// would run is written to the log under the tag "jsb".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "jsb";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
