// Stand-in for the pp SDK's privacy policy screen: plain text.
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PrivActivity extends Activity {
    public static String PRIV_SDK_TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("隐私政策\n\n本应用仅为登录和会员服务收集华为帐号标识与设备标识，不向第三方提供。");
        setContentView(text);
    }
}
