/*
 * Acts as a JUnit rule. Before each test it resets the statics kept by the app and the IAP and
 * update classes, starts a MembershipServer with the pay key, and points CommPay and the pay
 * constants at it. After the test it stops the server. Tests call start to launch AppActivity and
 * drive the Huawei screens with nextScreen and answer. They build the account, purchase and
 * pay-result extras with the helpers here, and poll for scripts logged under the JS bridge tag and
 * for requests the server received.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.pp.sdk.XieYiActivity;

import membership.MembershipServer;

import org.cocos2dx.javascript.pay.Constants;
import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.quatatro.comms.AgreeActivity;
import org.junit.rules.ExternalResource;
import org.quatatro.comms.CommPay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * Plays the game's JS layer and the user at the Huawei screens, against the membership server
 * stand-in, for the tests and the start example.
 */
public class GameDriver extends ExternalResource {
    /**
     * The same key goes to the server and to the client side, so replies signed by the server pass
     * Util.getSignedRet.
     */
    public static final String KEY = "pay-key-1";
    public MembershipServer server;
    public AppActivity activity;
    // GxPay must first load inside AppActivity.onCreate, so it is reset only after a launch
    private static boolean launched = false;

    @Override
    protected void before() throws IOException {
        // a new process: the statics that the app and the stand-ins keep
        AgreeActivity.isReceiveXieYi = false;
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
        XieYiActivity.receiveXieYi = false;
        IapClient.ownedData.clear();
        IapClient.ownedSignatures.clear();
        IapClient.offSale.clear();
        AppUpdateClient.storeUpgradeInfo = null;
        server = MembershipServer.start(0, KEY);
        // host() gives the address that CommPay's requests then go to.
        CommPay.setWHost(server.host());
        // Gives enq the pay key. MembershipTest later swaps it for a wrong one to see the server's
        // replies rejected.
        Constants.msgPkeyToNative("enq", KEY);
    }

    // launches the app as a new process would
    public AppActivity start() {
        if (launched) {
            // Clearing _activity and isInit lets GxPay.DoInit run its full setup again on this
            // launch.
            GxPay._activity = null;
            GxPay.isInit = false;
        }
        launched = true;
        // setup() drives the activity through create, start and resume, so onCreate and
        // GxPay.DoInit have run when this returns.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return activity;
    }

    public Intent nextScreen() {
        // Each call takes one started activity from Robolectric's queue, so a second call gives
        // the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public void answer(Intent screen, int resultCode, Intent data) {
        // Robolectric matches the intent to the request code it was started with and delivers the
        // result to onActivityResult. The idle then runs the main-looper work that follows.
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent account(String openId, String unionId) {
        // The display name holds a quote and a percent sign, so the script sent to the game must
        // escape it. PayFlowTest expects Tom\'s 100%.
        return new Intent().putExtra("openId", openId).putExtra("unionId", unionId)
                .putExtra("displayName", "Tom's 100%").putExtra("gender", 1)
                .putExtra("avatarUri", "content://avatar/1").putExtra("authorizationCode", "code-1");
    }

    public static String purchase(String productId, String packageName) {
        // payOrderId pay-1 is what the pay report sends as orderid. purchaseState 0 marks the
        // purchase as done.
        return "{\"orderId\":\"order-000000000001\",\"payOrderId\":\"pay-1\",\"purchaseState\":0,"
                + "\"packageName\":\"" + packageName + "\",\"productId\":\"" + productId + "\"}";
    }

    public static Intent payResult(int returnCode, String purchaseData) {
        // PayFlowTest passes 0 for paid, 60051 for already owned and -1 for failed. The signature
        // is always "sig".
        return new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, returnCode)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, purchaseData)
                .putExtra(IapClient.EXTRA_SIGNATURE, "sig");
    }

    // signs in as openId/unionId and waits for the game's answer
    public String signIn(String openId, String unionId) throws InterruptedException {
        GxPay.DoLogin(activity);
        // Relies on DoLogin having started the sign-in screen before it returns. Otherwise
        // nextScreen gives null.
        answer(nextScreen(), Activity.RESULT_OK, account(openId, unionId));
        return awaitScript("cc.onUserBack(");
    }

    // the first script reaching the JS bridge that starts with prefix, waiting up to 10 s
    public static String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Each round rescans the whole log, so the first matching script ever logged wins,
            // even one from before this call. ShadowLog.clear resets that.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    // what the server received for action, waiting up to 10 s for count requests
    public long awaitReceived(String action, int count) throws InterruptedException {
        long n = 0;
        // Stops early once count requests have arrived. After about 10 s it returns the number
        // seen, which may be below count.
        for (int i = 0; i < 200 && n < count; i++) {
            // The trailing space keeps an action from matching a longer one that starts with the
            // same letters.
            n = server.received.stream().filter(r -> r.startsWith(action + " ")).count();
            if (n < count) {
                Thread.sleep(50);
            }
        }
        return n;
    }

    @Override
    protected void after() {
        // Stopping the server here gives every test its own server.
        server.stop();
    }
}
