/*
 * Checks GxPay's member status answers, in the form "name,0" or "name,1". A member flag stored on
 * the device answers at once; otherwise the membership server is asked. Tests sign in through
 * GameDriver and make the server hold a union id as reported by another app. They then cover the
 * wrong-key, login-out and account-unregister paths.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.pay.Constants;
import org.cocos2dx.javascript.pay.GxPay;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatatro.comms.CommPay;
import org.quatatro.comms.HttpUtils;
import org.quatatro.comms.Util;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Rule
    public final GameDriver game = new GameDriver();

    @Before
    public void setUp() {
        game.start();
    }

    // what another app of the maker reports: the union id holds the toh package
    private void serverHoldsUidUnderToh(String uid) {
        // The data reports the union id with status '1' under PKG_OH. A signed reply of "1"
        // confirms the server stored it.
        String reply = HttpUtils.submitPostDataWithsign(CommPay.LOGIN_HOST + "?Action=loginfiniVI",
                "{ uid:'" + uid + "' ,status:'1' ,pkg:'" + Constants.PKG_OH + "'}", GameDriver.KEY);
        assertEquals("1", Util.getSignedRet(reply, GameDriver.KEY));
    }

    @Test
    public void localMemberIsAnsweredWithoutAskingAndUnknownUserIsNotMember() {
        CommPay.SaveIsHuiyuan(game.activity, "enq");
        assertEquals("enq,1", GxPay.getUserStatus("enq"));
        // A stored member flag answers without any request, while an unknown name costs exactly
        // one request and answers 0.
        assertTrue(game.server.received.isEmpty());
        assertEquals("tangshi,0", GxPay.getUserStatus("tangshi"));
        assertEquals(1, game.server.received.size());
        assertEquals("1", GxPay.vipUserCheck("tangshi"));
    }

    @Test
    public void uidHeldUnderTohIsMemberUnlessTheKeyIsWrong() throws Exception {
        game.signIn("openId-2", "union-2");
        serverHoldsUidUnderToh("union-2");
        assertEquals("enq,1", GxPay.getUserStatus("enq"));
        int received = game.server.received.size();
        // With the key changed, the server's signed replies no longer verify, so enq now reads 0.
        Constants.msgPkeyToNative("enq", " wrong-key ");
        assertEquals("enq,0", GxPay.getUserStatus("enq"));
        // The second answer comes without any new request reaching the server.
        assertEquals(received, game.server.received.size());
    }

    @Test
    public void loginOutIsKept() {
        assertFalse(CommPay.isLoginOut());
        CommPay.nativeLoginout();
        assertTrue(CommPay.isLoginOut());
    }

    @Test
    public void unregisterDropsAccountOnServerAndAnswersGame() throws Exception {
        game.signIn("openId-3", "union-3");
        serverHoldsUidUnderToh("union-3");
        assertEquals("enq,1", GxPay.getUserStatus("enq"));
        // Posting what=1 to the unregister handler plays the user confirming unregister. The idle
        // runs it on the main looper.
        GxPay.unregHandler.obtainMessage(1).sendToTarget();
        GameDriver.idle();
        assertEquals("cc.onUnregAccBack();", GameDriver.awaitScript("cc.onUnregAccBack"));
        assertEquals(1, game.awaitReceived("accunreg", 1));
        // The request carries the signed-in openId, the base package and the sub-packages joined
        // with '_'.
        assertTrue(game.server.received.toString(), game.server.received.contains(
                "accunreg { openId:'openId-3' ,pkg:'com.normelix.babyen' ,endfix:'enq_tangshi' ,comp:'touch'}"));
        // Once unregistered, the server no longer holds the member, so the status falls back to 0.
        assertEquals("enq,0", GxPay.getUserStatus("enq"));
    }
}
