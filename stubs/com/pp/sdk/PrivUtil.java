// Stand-in for the pp SDK's privacy helper: records that the terms were accepted.
package com.pp.sdk;

import android.app.Activity;

public class PrivUtil {
    public static void receiveXieyi(Activity act) {
        XieYiActivity.prefs(act).edit().putBoolean("priv_received", true).commit();
    }
}
