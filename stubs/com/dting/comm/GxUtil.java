// Stand-in for the dting SDK: keeps the unregister handler for the SDK's unregister screen (which
// posts what=1 to it) and sends the unregister request.
package com.dting.comm;

import android.app.Activity;
import android.os.Handler;

import org.quatatro.comms.HttpUtils;

public class GxUtil {
    public static String OID = "";
    public static Handler unregHandler;
    public static Activity activity;

    public static void SetUnregHandler(Handler handler, Activity act) {
        unregHandler = handler;
        activity = act;
    }

    public static void DoUnReg(String url, String openId, String pkg, String[] subpkgs, String comp, String key) {
        final String data = "{ openId:'" + openId + "' ,pkg:'" + pkg + "' ,endfix:'" + String.join("_", subpkgs)
                + "' ,comp:'" + comp + "'}";
        new Thread() {
            public void run() {
                HttpUtils.submitPostDataWithsign(url + "?Action=accunreg", data, key);
            }
        }.start();
    }
}
