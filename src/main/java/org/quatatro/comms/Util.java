/*
 * Logs only while isDebug is set, hashes text with MD5, and checks replies of the form
 * VALUE&sign=SIGN, where SIGN is the upper-case MD5 hex of VALUE followed by the key. Both request
 * helpers post through HttpUtils.submitPostDataWithsign with the same key and pass the reply
 * through getSignedRet. An unsigned, wrongly signed or missing reply therefore becomes null, or 0
 * for a status.
 */
package org.quatatro.comms;

import android.app.Activity;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Util {
    public static boolean isDebug = false;
    private static final String TAG = "comms";
    private static final String SIGN_SEP = "&sign=";

    public static void LogInfo(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String msg) {
        LogInfo(msg);
    }

    // MD5 of the UTF-8 bytes, as lower-case hex
    public static String getMessageDigest(String msg) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(msg.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // Each byte gives two hex digits, high nibble first, so 0xA3 gives "a3". Masking
                // with 0xf keeps a negative byte's sign bits out of the digit.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // A reply is "VALUE&sign=SIGN": gives VALUE when SIGN is the key's sign of it, else null
    public static String getSignedRet(String reply, String key) {
        if (reply == null) {
            return null;
        }
        // Only the last "&sign=" splits the reply, so VALUE may itself contain that text.
        int at = reply.lastIndexOf(SIGN_SEP);
        if (at < 0) {
            LogInfo("getSignedRet unsigned:" + reply);
            return null;
        }
        String value = reply.substring(0, at);
        String sign = reply.substring(at + SIGN_SEP.length()).trim();
        // The digest is lower-case and is upper-cased before the compare, so SIGN must be
        // upper-case hex; only surrounding spaces are forgiven by the trim.
        if (!getMessageDigest(value + key).toUpperCase().equals(sign)) {
            LogInfo("getSignedRet wrong sign:" + reply);
            return null;
        }
        return value;
    }

    // Posts the url's query to its path under Action=action
    public static byte[] sendGetToPostVI(Activity act, String url, String action, String key) {
        // For "h/p?a=1", path is "h/p" and data is "a=1". A url without '?' posts empty data to
        // the whole url.
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        String data = q < 0 ? "" : url.substring(q + 1);
        String ret = getSignedRet(HttpUtils.submitPostDataWithsign(path + "?Action=" + action, data, key), key);
        return ret == null ? null : ret.getBytes(StandardCharsets.UTF_8);
    }

    public static int getStatusOh(Activity act, String action, String params, String key) {
        // A leading '&' is dropped, so "&x=1" and "x=1" post the same data.
        String data = params.startsWith("&") ? params.substring(1) : params;
        String ret = getSignedRet(HttpUtils.submitPostDataWithsign(CommPay.LOGIN_HOST + "?Action=" + action, data, key), key);
        try {
            // A null or badly signed reply, or one that is not an integer after trimming, counts
            // as status 0.
            return ret == null ? 0 : Integer.parseInt(ret.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
