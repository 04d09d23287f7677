// Stand-in for the pp SDK's package-name helper.
package com.pp.sdk;

import android.app.Activity;

public class WindPPUtil {
    public static String pkgname = "";

    public static String getUMengName(Activity act) {
        pkgname = act.getPackageName();
        return pkgname;
    }
}
