// Stand-in for the pp SDK's log: writes to android.util.Log under the tag "pplog".
package com.pp.sdk;

import android.util.Log;

public class PPLogUtil {
    private static final String TAG = "pplog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, String value) {
        Log.i(TAG, msg + value);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    // debug logging is on when the system enables the tag's debug level
    public static boolean isIsdebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
