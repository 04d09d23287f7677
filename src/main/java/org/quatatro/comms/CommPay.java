/*
 * Keeps login and device state in static fields tied to one Activity given by setContext, and
 * stores that state in the activity's private preferences through GetData and SaveData.
 * getDeviceID picks one of three id schemes by DEVICE_VERSION and caches the result in memory; for
 * the device-id scheme it also caches the result in preferences. loginCallBackVI builds a login
 * payload, signs it with a digest of payload plus key, and posts it through HttpUtils to
 * LOGIN_HOST. setContext must run first, because storage methods without an Activity parameter,
 * such as GetUID, SaveUID, getStorageOpenid and isLoginOut, read the static activity.
 */
package org.quatatro.comms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class CommPay {
    public enum D_VERSION{
        DV_ZERO(0),
        DV_MSA(1),
        DV_SERIAL(2),
        DV_DEVICEID(3);
        private int numVal;
        D_VERSION(int numVal) {
            this.numVal = numVal;
        }
        public int getNumVal() {
            return numVal;
        }
    }
    // selects how getDeviceID() builds the id
    public static int DEVICE_VERSION = D_VERSION.DV_DEVICEID.getNumVal();
    public static int ACTIVITY_BACK_CODE_LOGIN = 8888;
    public static int ACTIVITY_BACK_CODE_PAY = 6666;
    public static String WEB_HOST = "https://service.example/";
    /**
     * submitLoginData appends the action and the sign as query parameters, giving a URL of the
     * form ...miz_login.jsp?Action=loginfiniVI&sign=....
     */
    public static String LOGIN_HOST =  WEB_HOST + "miz_login.jsp";


    public static final String STR_ISNEW_USER = "STR_ISNEW_USER";
    public static final String STR_UID = "STR_UID";
    public static final String STR_IS_HUIYUAN = "ISHUIYUAN";
    /**
     * Memory caches for the three id schemes. An empty string means the id has not been computed
     * yet.
     */
    private static String zeroDeviceId = "";
    private static String deviceId = "";
    private static String serialDeviceId = "";
    public static String PREF_OPEN_ID = "GX_OPENID";
    public static String PREF_DEVICE_ID = "GX_DEVICEID";
    /**
     * Permissions checked by hasAllPermissions and requested by AgreeActivity. setContext replaces
     * this with an empty array, and an empty list makes the check pass and makes AgreeActivity
     * close without a request.
     */
    protected static String[] comm_permissions = new String[0];
    private static String loginOutKey = "IS_LOGIN_OUT";

    /**
     * Set by setContext. GetUID, SaveUID, getStorageOpenid, isLoginOut, getDeviceID and the login
     * calls read and write preferences through it.
     */
    private static Activity activity = null;

    public static String GetData(Activity activity, String key, String defValue){
        // getPreferences is scoped to the activity's class, so values saved through one Activity
        // class are not seen when another Activity class is passed in.
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        String restoredText = settings.getString(key, defValue);
        Util.LogInfo("GetData.key =" + key+" restoredText:"+restoredText);
        return restoredText;
    }

    public static boolean GetIsHuiyuan(Activity activity,String suffix){
        String key=STR_IS_HUIYUAN+suffix;
        String restoredText = GetData(activity,key,"");
        // True only for the exact stored text "1"; a missing key reads as "" and gives false. The
        // key is the prefix plus the suffix, so suffix "vip" reads "ISHUIYUANvip".
        if("1".equals(restoredText)){
            return true;
        }
        return false;
    }
    public static String GetUID(){
        // Any exception, such as a null activity before setContext, is printed and turned into "".
        try{
            String str = GetData(activity,STR_UID,"");
            if(str!=null){
                return  str;
            }
            return "";
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    public static void SaveData(Activity activity,  String key, String value) {
        Util.LogInfo("SaveData.key =" + key+" VALUE:"+value);
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so later reads, even after a restart, see the value.
        editor.commit();
    }

    public static void SaveIsHuiyuan(Activity activity,String suffix){
        String key=STR_IS_HUIYUAN+suffix;
        SaveData(activity,key,"1");
    }
    // 保存uid
    public static void SaveUID(String id){
        try{
            // Null or empty ids are skipped, so an earlier UID is never cleared through this
            // method.
            if(id != null && id.length()>0){
                SaveData(activity,STR_UID,id);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @TargetApi(23)
    private static boolean hasAllPermissions(Context context){
        if(comm_permissions.length>0) {
            Util.LogInfo("checkHighSdkPermission  comm_permissions.length:"+comm_permissions.length);
            for(String s:comm_permissions){
                // Stops at the first permission that is not granted; later entries are neither
                // checked nor logged.
                if(context.checkSelfPermission(s)!= PackageManager.PERMISSION_GRANTED){
                    Util.LogInfo("checkHighSdkPermission false:"+s);
                    return false;
                }
                else{
                    Util.LogInfo("checkHighSdkPermission ok:"+s);
                }
            }
        }
        else {
            Util.LogInfo("checkHighSdkPermission   comm_permissions.length 0 return true");
        }
        return  true;
    }

    private static String submitLoginData(String json, String openid, String pkg, String[] subpkg, String key, String act){
        Util.LogInfo("httputil.submitPostData  :"+json + "  pkg:"+pkg+" openid:"+openid );
        // A non-empty openid is saved before the request, so it persists even if the post fails.
        if(openid !=null && openid.length()>0){
            SaveData(activity, PREF_OPEN_ID,openid);
        }
        String endfix = "";
        // Joins the subpackages with underscores: {"a","b","c"} gives "a_b_c", and null or empty
        // gives "".
        if (subpkg != null && subpkg.length > 0) {
            for (int i = 0; i < subpkg.length; i++) {
                endfix += subpkg[i];
                if (i < subpkg.length - 1) {
                    endfix += "_";
                }
            }
        }
        // json is expected to be object text still missing its closing brace. This line appends
        // pkg, usertype and endfix and closes it, so "{uid:'1'" becomes "{uid:'1' ,pkg:'p'
        // ,usertype:'hw' ,endfix:''}".
        json+=" ,pkg:'"+ pkg + "' ,usertype:'hw' ,endfix:'"+ endfix +"'}";
        // The sign is the upper-cased digest of the finished payload followed by key. Only the
        // payload and the sign are sent, not the key.
        String sign = Util.getMessageDigest(json+ key).toUpperCase();
        String login_url = CommPay.LOGIN_HOST;
        login_url += "?Action="+act;
        login_url = login_url + "&sign=" + sign;
        String ret = HttpUtils.submitPostData(login_url, json);
        // When subpackages were joined, the server reply is dropped and "0" is returned. Otherwise
        // the raw reply is passed back, or "-1" from HttpUtils on failure.
        if(endfix.length()>0){
            return "0";
        }
        return ret;
    }

    public static boolean checkSdkPermission(){
        try{
            int sdk = android.os.Build.VERSION.SDK_INT;
            Util.LogInfo("commpay.checkSdkPermission.Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
            Util.LogInfo("commpay.checkSdkPermission.Build.VERSION_CODES.M="+Build.VERSION_CODES.M);
            // Runtime permission checks exist only from API 23 (M); below that, true is returned.
            if(sdk >= Build.VERSION_CODES.M){
                Util.LogInfo("checkSdkPermission  hightsdk");
                return hasAllPermissions(activity);
            }
            else{
                Util.LogInfo("checkSdkPermission lowsdk return true");
                return  true;
            }
        }
        catch(Exception ex){
            // An exception, for example a null activity with a non-empty list, yields false.
            ex.printStackTrace();
        }
        return  false;
    }

    public static String getAndroidId(Context context){
        String ret = "";
        try{
            // Any failure here leaves "" as the result.
            String androidid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            Util.LogInfo("getAndroidId.androidid :"+androidid);
            ret =androidid;
        }catch(Exception ex){

        }
        return ret;
    }
    public static String getDeviceID(){
        Util.LogInfo("getDeviceID.begin>>>> :");
        // DV_SERIAL uses the build-field id with serial, DV_DEVICEID uses the stored device id,
        // and DV_ZERO or DV_MSA use the 13-digit build id.
        if(CommPay.DEVICE_VERSION == D_VERSION.DV_SERIAL.getNumVal()){
            return getDeviceID_Serial();
        }
        if(CommPay.DEVICE_VERSION == D_VERSION.DV_DEVICEID.getNumVal()){
            return getDeviceID_DEVICEID(activity);
        }

        return getDeviceID_Zero();
    }

    public static String getDeviceID_DEVICEID(Activity activity){
        // Lookup order is the memory cache, then the stored PREF_DEVICE_ID, then getTrueDeviceid,
        // then ANDROID_ID. A found id is cached and saved, so it stays the same across launches.
        if(deviceId != null && deviceId.length()>0){
            Util.LogInfo("getDeviceID_DEVICEID.exis :"+deviceId);
            return deviceId;
        }
        String fromStorage = GetData(activity,PREF_DEVICE_ID,"");
        if(fromStorage != null && fromStorage.length()>0){
            deviceId = fromStorage;
            Util.LogInfo("getDeviceID_DEVICEID.exis formstoryage :"+deviceId);
            return fromStorage;
        }
        String id = getTrueDeviceid(activity);
        // A result shorter than two characters counts as no id and falls back to ANDROID_ID.
        if(id == null || id.length() <2){
            id = getAndroidId(activity);
            Util.LogInfo("getDeviceID_DEVICEID.getAndroidId :"+id);
        }
        if(id !=null && id.length()>0){
            Util.LogInfo("getDeviceID_DEVICEID. last return id  :"+id);
            deviceId = id;
            // save to shared storage
            SaveData(activity,PREF_DEVICE_ID,id);
            return deviceId;
        }
        if(id != null && id.length() >=2){
            return "";
        }
        // This is the last fallback, used when ANDROID_ID is also null or empty: the serial-based
        // id, cached and saved like the others.
        id = getDeviceID_Serial();
        deviceId = id;
        SaveData(activity,PREF_DEVICE_ID,id);
        Util.LogInfo("getDeviceID_DEVICEID.getDeviceID_Serial :"+id);
        return deviceId;
    }
    // at most 21 chars
    public static String getDeviceID_Serial(){
        if(serialDeviceId != null && serialDeviceId.length()>0){
            return serialDeviceId;
        }
        // Each digit is a Build field length mod 10, so BOARD "msm8998", of length 7, contributes
        // '7'. The 13 fields give 13 digits.
        String m_szDevIDShort =
                "" +
                (Build.BOARD.length() % 10) +
                        (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) +
                        (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) +
                        (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) +
                        (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) +
                        (Build.PRODUCT.length() % 10) +
                        (Build.TAGS.length() % 10) +
                        (Build.TYPE.length() % 10) +
                        (Build.USER.length() % 10); //13 digits

        String serial = "serial";
        try{
            // Read by reflection; if the field read throws, the preset value "serial" is kept.
            serial = Build.class.getField("SERIAL").get(null).toString();
        }
        catch(Exception ex){

        }
        Util.LogInfo("getDeviceID_Serial.m_szDevIDShort=" + m_szDevIDShort + ",serial="+serial);
        String uuid = m_szDevIDShort+serial;
        // Keeps the last 21 characters, so 13 digits plus a 10-character serial, 23 long, loses
        // its first two digits.
        if(uuid.length()>21){
            uuid = uuid.substring(uuid.length()-21);
        }
        Util.LogInfo("getDeviceID_Serial.uuid=" + uuid);
        serialDeviceId = uuid;
        return uuid;
    }
    public static String getDeviceID_Zero(){
        if(zeroDeviceId != null && zeroDeviceId.length()>0){
            return zeroDeviceId;
        }
        try{
            // The same 13-digit build id as the serial scheme but without a serial, so devices
            // whose fields have equal lengths mod 10 get the same id.
            String m_szDevIDShort =
                    "" +
                    (Build.BOARD.length() % 10) +
                            (Build.BRAND.length() % 10) +
                            (Build.CPU_ABI.length() % 10) +
                            (Build.DEVICE.length() % 10) +
                            (Build.DISPLAY.length() % 10) +
                            (Build.HOST.length() % 10) +
                            (Build.ID.length() % 10) +
                            (Build.MANUFACTURER.length() % 10) +
                            (Build.MODEL.length() % 10) +
                            (Build.PRODUCT.length() % 10) +
                            (Build.TAGS.length() % 10) +
                            (Build.TYPE.length() % 10) +
                            (Build.USER.length() % 10); //13 digits

            zeroDeviceId = m_szDevIDShort;
            Util.LogInfo("getDeviceID_Zero.deviceID=" + zeroDeviceId);
            return zeroDeviceId;
        }
        catch (Exception ex){

        }
        return "";
    }

    public static String getStorageOpenid(){
        String openid = CommPay.GetData(activity,CommPay.PREF_OPEN_ID,"");
        // Values of three characters or fewer are treated as absent and give "".
        if(openid!=null && openid.length()>3){
            Util.LogInfo("getStorageOpenid:"+openid);
            return openid;
        }
        Util.LogInfo("getStorageOpenid not ok:"+openid);
        return "";
    }

    public static String getTimeStamp(){ // 秒值 不是毫秒
        // Integer division drops the milliseconds. A value longer than 10 digits keeps its last
        // 10, so the result is at most 10 characters.
        String m_szBodyStamp = "" + System.currentTimeMillis() / 1000;
        if (m_szBodyStamp.length() > 10)
        {
            m_szBodyStamp = m_szBodyStamp.substring(m_szBodyStamp.length() - 10);
        }
        return m_szBodyStamp;
    }

    public static String getTrueDeviceid(Context context){
        // Every path here returns "", so getDeviceID_DEVICEID goes on to ANDROID_ID.
        try {
            Util.LogInfo("getTrueDeviceid begin.");
            try{
                Util.LogInfo("getTrueDeviceid.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT +",not get");
                Util.LogInfo("getTrueDeviceid.  deviceID=" + "");
                return  "";
            }
            catch( SecurityException ex ) {
                try{
                    ex.printStackTrace();
                }
                catch( SecurityException ex2){
                    ex2.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
        Util.LogInfo("getTrueDeviceid.  deviceID error");
        return "";
    }
    public static boolean isLoginOut(){
        String restoredText = GetData(activity,loginOutKey,"");
        Util.LogInfo("isLoginOut:"+restoredText);
        // Logged out only when the stored flag is exactly "1", as written by nativeLoginout.
        if("1".equals(restoredText)){
            return true;
        }
        return false;
    }

    public static String loginCallBackVI(String json, String openid, String pkg, String[] subpkg, String key){
        try{
            // With subpackages, one post goes out per subpackage with pkg "pkg.sub", so "com.x"
            // and "vip" give "com.x.vip". status:'1' is added when that subpackage is stored as a
            // member. The replies are ignored and "0" is returned.
            if(subpkg != null && subpkg.length > 0){
                for(int i=0; i<subpkg.length; i++){
                    boolean bHuiyuan = CommPay.GetIsHuiyuan(activity, subpkg[i]);
                    String sub_json = json;
                    if(bHuiyuan){
                        sub_json += " ,status:'1'";
                    }
                    String spkg = pkg + "."+subpkg[i];
                    // subpkg is passed as null, so each payload has an empty endfix.
                    submitLoginData(sub_json, openid, spkg, null, key, "loginfiniVI");
                }
                return "0";
            }
            String ret = submitLoginData(json, openid, pkg, subpkg, key, "loginfiniVI");
            Util.i(" loginCallBackVI.ret="+ret);
            // "0" passes through unchanged, and an empty reply becomes null. Any other reply,
            // including "-1", goes to Util.getSignedRet with the key.
            if("0".equals(ret)){
                return ret;
            }
            if(ret.length()<1){
                return null;
            }
            return Util.getSignedRet(ret,key);
        }
        catch (Exception ex){
            Util.LogInfo("sendGetToPostVI ex::"+ex.getMessage());
            ex.printStackTrace();
        }
        // Exceptions are logged and reported as "0", the same value a subpackage run returns.
        return "0";
    }

    public static void nativeLoginout(){
        // Without a context nothing is saved and the call does nothing.
        if(activity == null){
            return;
        }
        Util.LogInfo("hms nativeLoginout 1 ");
        SaveData(activity, loginOutKey ,"1");
    }
    public static void saveStorageOpenid(String openid){
        SaveData(activity,CommPay.PREF_OPEN_ID,openid);
    }
    public static void setContext(Activity ac){
        activity = ac;
        // Every call resets the permission list to empty, discarding any earlier list.
        comm_permissions = new String[]{};
        Util.LogInfo("comm_permissions.length:"+comm_permissions.length);
    }
    public static void setDeviceVersion(D_VERSION version){
        DEVICE_VERSION = version.getNumVal();
    }
    public static void setWHost(String host){
        WEB_HOST = host;
        // LOGIN_HOST must be rebuilt here because it was concatenated from the old WEB_HOST;
        // assigning WEB_HOST alone would leave it unchanged.
        LOGIN_HOST = WEB_HOST + "miz_login.jsp";
    }

    public static void showResultDialog(Context ctx, String msg){
        // AlertDialog must be built and shown on the UI thread with an Activity context. Its
        // single button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
