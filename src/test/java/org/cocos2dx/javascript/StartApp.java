/*
 * Runs one sign-in and one cancelled enq purchase through GameDriver and prints the results
 * instead of asserting them. GameDriver is not a @Rule here, so run calls its before and after
 * itself. That sets up and tears down the server and the statics around the whole run.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example, not a test: mvn -q test -Dtest=StartApp
 * Launches the app under Robolectric with the membership server stand-in, signs in, buys enq
 * (the stand-in pay screen returns unpaid), asks for the member status and prints what reached the
 * JS bridge and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        GameDriver game = new GameDriver();
        // before must come ahead of start, so the statics, server, host and key are all set when
        // the app launches.
        game.before();
        System.out.println("membership server at " + game.server.host() + ", pay key set");
        game.start();
        System.out.println("started " + game.activity.getClass().getName() + ", package " + GxPay.pkg_);

        GxPay.DoLogin(game.activity);
        Intent signIn = game.nextScreen();
        System.out.println("sign-in screen: " + signIn.getAction() + " -> returns account openId-7f3a");
        game.answer(signIn, Activity.RESULT_OK, GameDriver.account("openId-7f3a", "union-7f3a"));
        // The returned script is ignored; if it never arrives, it is only missing from the
        // printout below.
        GameDriver.awaitScript("cc.onUserBack(");

        GxPay.DoPay(game.activity, "enq");
        Intent pay = game.nextScreen();
        System.out.println("pay screen: " + pay.getAction() + " product " + pay.getStringExtra(IapClient.EXTRA_PRODUCT_ID)
                + " -> returns unpaid");
        // RESULT_CANCELED with an empty Intent reads as cancelled, so onPayBack gets sts '0'.
        game.answer(pay, Activity.RESULT_CANCELED, new Intent());
        GameDriver.awaitScript("cc.onPayBack(");

        // A status query may post to the server when no member flag is stored, so these calls can
        // add to the requests printed below.
        System.out.println("GxPay.getUserStatus(\"enq\") = " + GxPay.getUserStatus("enq"));
        System.out.println("GxPay.getUserStatus(\"tangshi\") = " + GxPay.getUserStatus("tangshi"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("JS bridge: " + item.msg);
        }
        for (String request : game.server.received) {
            System.out.println("server received: " + request);
        }
        // Stops the server, since no rule does it for this class.
        game.after();
    }
}
