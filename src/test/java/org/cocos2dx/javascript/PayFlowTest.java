/*
 * Walks the Huawei sign-in and IAP flows end to end under Robolectric. A test launches
 * AppActivity, calls GxPay.DoLogin or DoPay, and answers the screen that opens with a chosen
 * result. It then checks the script sent to the game, the member flags CommPay keeps, the stored
 * ids and the requests the membership server got. Owned purchases placed in IapClient before
 * launch exercise the restore done at start.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.account.service.AccountAuthService;

import org.cocos2dx.javascript.pay.GxPay;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatatro.comms.CommPay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    @Rule
    public final GameDriver game = new GameDriver();

    @Test
    public void startRestoresOnlyOwnedPurchasesOfThisAppAndProduct() {
        // Signatures pair with purchase data by position. One purchase is this app's enq product,
        // the other tangshi's product under another package.
        IapClient.ownedData.add(GameDriver.purchase("TC_ENQM_HY", "com.normelix.babyen"));
        IapClient.ownedData.add(GameDriver.purchase("TC_ENQMTANGSH_HY", "com.other.app"));
        IapClient.ownedSignatures.add("sig1");
        IapClient.ownedSignatures.add("sig2");
        game.start();
        assertTrue(CommPay.GetIsHuiyuan(game.activity, "enq"));
        // tangshi: one of another package, and enq's product under this package
        assertFalse(CommPay.GetIsHuiyuan(game.activity, "tangshi"));
        // Restoring owned purchases shows no dialog, unlike an already-owned answer to a pay.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signInStoresIdsReportsEachSubPackageAndAnswersGame() throws Exception {
        game.start();
        GxPay.DoLogin(game.activity);
        Intent screen = game.nextScreen();
        assertEquals(AccountAuthService.ACTION_SIGN_IN, screen.getAction());
        game.answer(screen, Activity.RESULT_OK, GameDriver.account("openId-1", "union-1"));
        String script = GameDriver.awaitScript("cc.onUserBack(");
        // The uid in the script is the union id, not the openId. Only the two ends are checked, so
        // the part from deviceid onward is left open.
        assertTrue(script, script.startsWith("cc.onUserBack({ uid:'union-1' ,deviceid:'"));
        assertTrue(script, script.endsWith(" ,openId:'openId-1' ,nickname:'Tom\\'s 100%' ,headimg:'content://avatar/1'"
                + " ,usertype:'hw' ,status:'0'});"));
        assertEquals("openId-1", CommPay.getStorageOpenid());
        assertEquals("union-1", CommPay.GetUID());
        // Sign-in reports once per sub-package, enq and then tangshi, each as the base package
        // plus '.' plus the name.
        assertEquals(2, game.awaitReceived("loginfiniVI", 2));
        assertTrue(game.server.received.get(0).contains(" ,pkg:'com.normelix.babyen.enq' "));
        assertTrue(game.server.received.get(1).contains(" ,pkg:'com.normelix.babyen.tangshi' "));
    }

    @Test
    public void signInWithoutAccountAnswersZero() throws Exception {
        game.start();
        GxPay.DoLogin(game.activity);
        // A cancelled sign-in with no data answers 0 and stores no openId, which then reads back
        // as empty.
        game.answer(game.nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("cc.onUserBack(0);", GameDriver.awaitScript("cc.onUserBack("));
        assertEquals("", CommPay.getStorageOpenid());
    }

    @Test
    public void paidPurchaseStoresMemberAndReportsOrderToServer() throws Exception {
        game.start();
        GxPay.DoPay(game.activity, "enq");
        Intent screen = game.nextScreen();
        // enq buys TC_ENQM_HY, while tangshi buys TC_ENQMTANGSH_HY, as the next test shows.
        assertEquals("TC_ENQM_HY", screen.getStringExtra(IapClient.EXTRA_PRODUCT_ID));
        game.answer(screen, Activity.RESULT_OK,
                GameDriver.payResult(0, GameDriver.purchase("TC_ENQM_HY", "com.normelix.babyen")));
        assertEquals("cc.onPayBack({pkg:'enq',sts:'1'});", GameDriver.awaitScript("cc.onPayBack("));
        assertTrue(CommPay.GetIsHuiyuan(game.activity, "enq"));
        assertEquals(1, game.awaitReceived("payfini", 1));
        // The report carries the amount as a decimal string, and the payOrderId rather than the
        // orderId.
        assertTrue(game.server.received.get(0).contains(" ,pkg:'com.normelix.babyen.enq' ,comp:'touch' ,amount:'2660.0'"
                + " ,orderid:'pay-1'}"));
        // a fresh install of the same device: the server knows the member
        game.activity.getPreferences(Activity.MODE_PRIVATE).edit().clear().commit();
        assertEquals("enq,1", GxPay.getUserStatus("enq"));
    }

    @Test
    public void cancelledOrFailedPurchaseAnswersUnpaid() throws Exception {
        game.start();
        GxPay.DoPay(game.activity, "tangshi");
        Intent screen = game.nextScreen();
        assertEquals("TC_ENQMTANGSH_HY", screen.getStringExtra(IapClient.EXTRA_PRODUCT_ID));
        // An Intent without a return code is read as cancelled.
        game.answer(screen, Activity.RESULT_CANCELED, new Intent());
        assertEquals("cc.onPayBack({pkg:'tangshi',sts:'0'});", GameDriver.awaitScript("cc.onPayBack("));
        GxPay.DoPay(game.activity, "tangshi");
        // Return code -1 with no purchase data also leaves tangshi without membership.
        game.answer(game.nextScreen(), Activity.RESULT_OK, GameDriver.payResult(-1, null));
        assertFalse(CommPay.GetIsHuiyuan(game.activity, "tangshi"));
        // the store will not open a purchase of a product off sale
        ShadowLog.clear();
        // The log was cleared first, so awaitScript finds only this attempt's answer and not the
        // earlier onPayBack.
        IapClient.offSale.add("TC_ENQMTANGSH_HY");
        GxPay.DoPay(game.activity, "tangshi");
        // A failed purchase intent opens no screen and still answers sts '0'.
        assertNull(game.nextScreen());
        assertEquals("cc.onPayBack({pkg:'tangshi',sts:'0'});", GameDriver.awaitScript("cc.onPayBack("));
    }

    @Test
    public void alreadyOwnedStoresMemberAndShowsDialog() throws Exception {
        game.start();
        GxPay.DoPay(game.activity, "tangshi");
        // 60051 with no purchase data still stores tangshi as a member and raises a dialog.
        game.answer(game.nextScreen(), Activity.RESULT_OK, GameDriver.payResult(60051, null));
        assertTrue(CommPay.GetIsHuiyuan(game.activity, "tangshi"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
