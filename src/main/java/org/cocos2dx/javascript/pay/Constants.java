/*
 * Holds the product tables shared with GxPay and the server calls that read a user's membership
 * status. The arrays wx_pay_pkg, wx_pay_desc and wx_pay_price are parallel, and a sub-package name
 * is turned into an index with getIdxByPkg. getUserStatus first asks the server with a getstatus
 * request built from the device id, the package name and the stored open id. If that does not
 * answer "1", it asks again through getOhStatus for the PKG_OH package. Every request sends
 * pay_key, so msgPkeyToNative must have set it before these calls.
 */
package org.cocos2dx.javascript.pay;

import android.app.Activity;

import com.pp.sdk.PPLogUtil;
import com.pp.sdk.WindPPUtil;

import org.quatatro.comms.CommPay;
import org.quatatro.comms.Util;

public class Constants {
    // 服务端登录接口地址
    public static final String
            LOGIN_HOST 	= CommPay.WEB_HOST + "miz_login.jsp";


    /**
     * Evaluates to "com.normelix.babyen.toh". It is the only package getOhStatus asks about.
     */
    public static String  PKG_OH = "com.normelix.babyen" + "." + "toh";

    /**
     * The index of each entry must match wx_pay_desc, wx_pay_price and GxPay.productIds. Adding a
     * sub-package means extending all four arrays in the same order.
     */
    public static final String[] wx_pay_pkg = {
                                "enq",
                            "tangshi" 
                            };
    public static final String[] wx_pay_desc = {
                                "英语启蒙",
                                "唐诗三百首" 
                            };
    private static final String compNames[] = {"touch", "miz", "songbei"};
    /**
     * Always compNames[0], "touch". It is sent as the comp parameter in every server request and
     * report.
     */
    public static final String comp_name = compNames[0];


    /**
     * notifyPayFinished multiplies these prices by 100 to get the amount it reports. For example,
     * 26.6f gives 2660.0.
     */
    public static final float[] wx_pay_price = { 
                                    26.6f, 
                                    29.8f
                                };

    public static String pay_key = "";

    /**
     * Compares with equals, so matching is exact and case-sensitive. For example, "tangshi"
     * returns 1, while an unknown or empty name falls back to 0, the "enq" entry. A null name
     * throws.
     */
    public static int getIdxByPkg(String pkgname) {
        for(int i=0;i<Constants.wx_pay_pkg.length;i++) {
            if (pkgname.equals(Constants.wx_pay_pkg[i])) {
                return i;
            }
        }

        return 0;
    }

    public static int getOhStatus(Activity act) {
        String uid = CommPay.GetUID();
        // A missing uid, or one shorter than two characters, is treated as not logged in and
        // returns 0 without any network call.
        if (uid == null || uid.length()<2) {
			return 0;
		}
        int resp = Util.getStatusOh(act, "getstatusOH", "&comp=" + comp_name
                + "&pkgs=" + PKG_OH + "&uid="+uid, Constants.pay_key);
		// Only an exact response of 1 counts as a member. Every other value maps to 0.
		if (resp == 1) {
			return 1;
		}
		return 0;
    }

    public static String getPackage(Activity act) {
        String pkgName = WindPPUtil.pkgname;
        // Fills WindPPUtil.pkgname on first use through getUMengName, then re-reads the field.
        if (pkgName == null || pkgName.length() < 1) {
            WindPPUtil.getUMengName(act);
            pkgName = WindPPUtil.pkgname;
        }
        return pkgName;
    }

    public static String getUserStatus(String pkg_sub, Activity act) {
        PPLogUtil.i(" GxPay.getUserStatus.");
        String deviceid = CommPay.getDeviceID();
        String pkgName = getPackage(act);
        String openId = CommPay.getStorageOpenid();
        // A non-blank sub-package is appended as a suffix. For example, "tangshi" gives
        // "<package>.tangshi".
        if (pkg_sub != null && pkg_sub.trim().length()>0) {
            pkgName += ("." + pkg_sub);
        }

        String url = CommPay.LOGIN_HOST + "?Action=getstatus" + "&pkg=" + pkgName + "&deviceid=" + deviceid + "&openId=" + openId + "&deviceidnew=";
        PPLogUtil.i(" GxPay.getUserStatus.url=",url);
        byte retb[] = Util.sendGetToPostVI(act, url + "&comp=" + comp_name, "getstatusVI", Constants.pay_key);
        String is_huiyuan = "0";
        if (retb != null && retb.length > 0) {
            String ret = new String(retb);
            PPLogUtil.i(" GxPay.getUserStatus.ret=" + ret);
            // A server answer of "1" returns right away, for example "tangshi,1". Any other
            // answer, including none, falls through to the getOhStatus check.
            if ("1".equals(ret)) {
                return pkg_sub + ",1";
            }
        }
        is_huiyuan = Constants.getOhStatus(act) + "";
        return pkg_sub + "," + is_huiyuan;
    }

    public static void msgPkeyToNative(String pkg,String pkey) {
        try {
            // If pkey is null, the exception is printed and pay_key keeps its previous value.
            Constants.pay_key = pkey.trim();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String vipUserCheck(String pkg_sub, Activity act) {
        // Returns "1" for every input.
        return "1";
    }
}
