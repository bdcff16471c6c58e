/*
 * Checks the game's pay call through the SDK's cashier dialogs against the PayPart of the server.
 * setUp logs in and keeps the uid, so each test can match the order the server created to this
 * player. An order is read from PayPart.orders, the page the cashier loaded is read from the
 * WebView's Robolectric shadow, and the reported result is read from the game's event log. A zero
 * amount first opens MoneyInputDialog, which refuses bad input with a toast, stays open and
 * creates no order.
 */
package com.dalterio.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalterio.stubserver.PayPart;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The game's pay call with the SDK's own cashier: the order is made by the server and shown on
 * the pay page; the game hears of a payment only from the page, never from an unpaid order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private GameHarness harness;
    /**
     * The uid of the logged-in player, compared with the uid the server stored on the order.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        uid = harness.loggedIn();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void payOpensTheCashierOnTheServersOrderAndAnUnpaidOrderIsNotReportedPaid() {
        // The arguments are the game's order number and the amount as a string.
        harness.game.pay("g-1001", "6");
        PayWebDialog cashier = GameHarness.awaitDialog(PayWebDialog.class);

        // Exactly one order exists by the time the cashier shows, and it carries the game's order
        // number, the amount and the player.
        List<PayPart.Order> orders = PayPart.orders(harness.server).all();
        assertEquals(1, orders.size());
        PayPart.Order order = orders.get(0);
        assertEquals("g-1001", order.appOrderNo);
        assertEquals("6", order.money);
        assertEquals(uid, order.uid);
        // The cashier page is identified by the last URL its WebView loaded: the pay page with a
        // query holding the server's order number.
        String page = shadowOf(webView(cashier)).getLastLoadedUrl();
        assertTrue(page, page.contains(PayPart.PAY_PAGE + "?") && page.contains("order_no=" + order.orderNo));

        // Nobody paid: the game is not told of a payment, and closing the cashier is a cancel.
        GameHarness.settle(500);
        // Half a second with nobody paying leaves the server's order unpaid.
        assertFalse(order.isPaid());
        GameHarness.click(cashier, "rsdk_pay_web_close_iv");
        assertFalse(cashier.isShowing());
        assertEquals("onPayFail pay_cancel", harness.awaitEvent("onPayFail"));
        // Closing the cashier must report a cancel, and the full event list must hold no success.
        assertFalse(harness.game.events.toString(), harness.game.events.contains("onPaySuccess"));
    }

    @Test
    public void anAmountOfZeroAsksForTheAmountAndRefusesAnEmptyOne() {
        // An amount of "0" makes the SDK ask for the amount instead of creating an order.
        harness.game.pay("g-1002", "0");
        MoneyInputDialog input = GameHarness.awaitDialog(MoneyInputDialog.class);

        GameHarness.click(input, "rsdk_pay_sml_confirm_btn");
        // Confirming an empty field shows the same toast as a negative amount and keeps the dialog
        // open.
        assertEquals("请输入正常金额！", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        // Waiting 300 ms guards against an order request that was still in flight.
        GameHarness.settle(300);
        assertTrue(PayPart.orders(harness.server).all().isEmpty());

        GameHarness.type(input, "rsdk_pay_sml_input_et", "30");
        GameHarness.click(input, "rsdk_pay_sml_confirm_btn");
        GameHarness.awaitDialog(PayWebDialog.class);
        // The typed "30" becomes the order's amount, and the cashier opens as it does for a fixed
        // amount.
        assertEquals("30", PayPart.orders(harness.server).all().get(0).money);
    }

    @Test
    public void aNegativeAmountIsRefusedAndMakesNoOrder() {
        harness.game.pay("g-1003", "0");
        MoneyInputDialog input = GameHarness.awaitDialog(MoneyInputDialog.class);

        // A minus sign is typed as-is, so the refusal has to come from the dialog's own check of
        // the value.
        GameHarness.type(input, "rsdk_pay_sml_input_et", "-5");
        GameHarness.click(input, "rsdk_pay_sml_confirm_btn");
        assertEquals("请输入正常金额！", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        GameHarness.settle(300);
        assertTrue(PayPart.orders(harness.server).all().isEmpty());
    }

    /**
     * Returns the first WebView found in the dialog's window, and fails the test with the dialog
     * named if there is none.
     */
    static WebView webView(Dialog dialog) {
        WebView found = find(dialog.getWindow().getDecorView());
        if (found == null) {
            throw new AssertionError("no web view in " + dialog);
        }
        return found;
    }

    /**
     * Searches depth-first in child order and returns the first WebView met, or null when the
     * subtree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
