// Stand-in for the pp SDK's user agreement screen (plain text) and the stored agreement state.
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class XieYiActivity extends Activity {
    private static final String KEY_XY = "YH_XY_STS";
    public static boolean receiveXieYi = false;

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("pp_sdk", Context.MODE_PRIVATE);
    }

    // loads the stored agreement state
    public static void getYH_XY_sts(Activity act) {
        receiveXieYi = "1".equals(prefs(act).getString(KEY_XY, ""));
    }

    public static void saveYH_Xieyi(Activity act, String sts) {
        prefs(act).edit().putString(KEY_XY, sts).commit();
        receiveXieYi = "1".equals(sts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("用户协议\n\n使用本应用即表示您同意遵守本协议。会员服务按所购内容提供，购买后可随时恢复。");
        setContentView(text);
    }
}
