package com.dalterio.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalterio.module.common.CommonDialogs;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.PayPart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a payment rests on: a logged-in player, a verified real name, a game order number
 * used once, and an amount the player confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void payBeforeLoginFailsWithoutAnOrder() {
        harness.launchAndInit();
        harness.game.pay("g-2001", "6");
        assertEquals("onPayFail 支付失败，用户未登录！", harness.awaitEvent("onPayFail"));
        assertEquals(0, requests(PayPart.CREATE_ORDER));
    }

    @Test
    public void aPlayerWithoutARealNameIsAskedToVerifyAndThePayFails() throws Exception {
        // The player's real name is no longer on record at the server.
        Accounts.of(harness.server).byUid(harness.loggedIn()).realName = null;
        harness.game.pay("g-2002", "6");
        CommonDialogs ask = GameHarness.awaitDialog(CommonDialogs.class);
        String tips = "根据国家相关规定，充值前需先完成实名认证。";
        assertEquals(tips, ((TextView) GameHarness.view(ask, "rsdk_common_tl_content_tv")).getText().toString());
        GameHarness.click(ask, "rsdk_common_tl_cancel_btn");
        assertEquals("onPayFail " + tips, harness.awaitEvent("onPayFail"));
        assertTrue(PayPart.orders(harness.server).all().isEmpty());
    }

    @Test
    public void aGameOrderNumberPaysOnceAndACancelledAmountFails() throws Exception {
        harness.loggedIn();
        harness.game.pay("g-2003", "6");
        GameHarness.click(GameHarness.awaitDialog(PayWebDialog.class), "rsdk_pay_web_close_iv");
        harness.awaitEvent("onPayFail pay_cancel");

        GameHarness.settle(400); // the SDK refuses a pay call within 300 ms of the last one
        harness.game.pay("g-2003", "6");
        harness.awaitEvent("onPayFail 订单号重复");
        assertEquals(1, PayPart.orders(harness.server).all().size());

        harness.game.events.clear();
        GameHarness.settle(400); // the SDK refuses a pay call within 300 ms of the last one
        harness.game.pay("g-2004", "0");
        GameHarness.click(GameHarness.awaitDialog(MoneyInputDialog.class), "rsdk_pay_sml_cancel_btn");
        assertEquals("onPayFail pay_cancel", harness.awaitEvent("onPayFail"));
        assertEquals(1, PayPart.orders(harness.server).all().size());
    }

    private int requests(String path) {
        int count = 0;
        for (StubServer.Req req : harness.server.received()) {
            if (req.path.equals(path)) {
                count++;
            }
        }
        return count;
    }
}
