/*
 * Checks the consent screen AgreeActivity under Robolectric. Each test sets the operation waiting
 * on consent, builds the screen and clicks one button. It then reads what followed: the stored
 * agreement flag, the next started screen or the script sent to the JS bridge. The GameDriver rule
 * resets the statics and gives each test its own membership server. setUp launches AppActivity
 * once, so GxPay is initialised before any consent screen opens.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.XieYiActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatatro.comms.AgreeActivity;
import org.quatatro.comms.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Rule
    public final GameDriver game = new GameDriver();

    @Before
    public void setUp() {
        game.start();
    }

    /**
     * OPER_TYPE is a static that the screen reads, so it must be set before buildActivity. Work
     * that follows the click runs on the main looper, hence the idle afterwards.
     */
    private AgreeActivity consent(AgreeActivity.ENUM_OPER_TYPE pending, int button) {
        AgreeActivity.OPER_TYPE = pending.getNumVal();
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        agree.findViewById(button).performClick();
        GameDriver.idle();
        return agree;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, because the pay screen may start after the click
     * returns. Gives null if no screen starts in that time.
     */
    private Intent awaitScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = game.nextScreen();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void okStoresAgreementAndSignsInAndNextStartReadsItBack() {
        AgreeActivity agree = consent(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN, R.id.img_ok);
        assertTrue(agree.isFinishing());
        assertTrue(XieYiActivity.receiveXieYi);
        // With OP_LOGIN pending, agreeing goes straight on to the sign-in screen.
        assertEquals(AccountAuthService.ACTION_SIGN_IN, game.nextScreen().getAction());
        // The in-memory flag is cleared and the app is launched again. It reads true afterwards
        // only if the launch restored it from what OK stored.
        XieYiActivity.receiveXieYi = false;
        game.start();
        assertTrue(XieYiActivity.receiveXieYi);
    }

    @Test
    public void okWithPendingPurchaseOpensPayScreen() throws Exception {
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_PAY, R.id.img_ok);
        assertEquals(IapClient.ACTION_PAY, awaitScreen().getAction());
        // The pending operation is consumed once the pay screen opens, so a later consent does not
        // repeat it.
        assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(), AgreeActivity.OPER_TYPE);
    }

    @Test
    public void okWithNothingPendingOnlyStoresAgreement() {
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_NULL, R.id.img_ok);
        assertTrue(XieYiActivity.receiveXieYi);
        // With nothing pending, no screen follows the agreement.
        assertNull(game.nextScreen());
    }

    @Test
    public void closeWithoutOkStoresNothingAndAnswersPendingOperation() throws Exception {
        // Closing answers the pending operation as failed: 0 for a login, and sts '0' for a pay.
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN, R.id.img_close);
        assertEquals("cc.onUserBack(0);", GameDriver.awaitScript("cc.onUserBack("));
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_PAY, R.id.img_close);
        assertTrue(GameDriver.awaitScript("cc.onPayBack(").endsWith(",sts:'0'});"));
        assertFalse(XieYiActivity.receiveXieYi);
        assertNull(game.nextScreen());
        // A new launch still finds no agreement, which shows that close stored nothing.
        game.start();
        assertFalse(XieYiActivity.receiveXieYi);
    }

    @Test
    public void privacyAndAgreementButtonsOpenTheirScreens() {
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_NULL, R.id.img_agreement);
        // img_agreement opens the privacy screen and img_agreement2 the agreement screen, matched
        // by class name.
        assertEquals(PrivActivity.class.getName(), game.nextScreen().getComponent().getClassName());
        consent(AgreeActivity.ENUM_OPER_TYPE.OP_NULL, R.id.img_agreement2);
        assertEquals(XieYiActivity.class.getName(), game.nextScreen().getComponent().getClassName());
    }

    @Test
    public void updateDialogShowsWhenStoreHasNewerVersion() {
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A non-null upgrade info makes the update check at the next launch find a newer version,
        // and that shows the dialog.
        AppUpdateClient.storeUpgradeInfo = new ApkUpgradeInfo();
        game.start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
