/*
 * Starts the pay side once the activity is created, after the package name lookup, and routes the
 * results of the sign-in and pay screens to GxPay by request code. Results with any other code
 * reach only Cocos2dxActivity.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.quatatro.comms.CommPay;

/**
 * The game's activity: starts the pay side and hands the Huawei screens' results to it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GxPay.pkg_ is read once when GxPay loads, so the package name must be known first
        WindPPUtil.getUMengName(this);
        GxPay.DoInit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super goes first so the engine base class sees every result, including the two that
        // GxPay also handles below.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommPay.ACTIVITY_BACK_CODE_LOGIN) {
            GxPay.hmsLoginBack(requestCode, resultCode, data);
        } else if (requestCode == CommPay.ACTIVITY_BACK_CODE_PAY) {
            GxPay.hmsPayBack(requestCode, resultCode, data);
        }
    }
}
