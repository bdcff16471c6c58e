/*
 * Combines the separate static display states, so callers can ask whether any of them wants to
 * show and can reset them all together.
 */
package com.dalterio.module.floating;

import com.dalterio.module.coupon.state.CouponDisplayState;

public class StateManager {
    public static boolean isAnyDisplayed() {
        // Evaluated left to right and stops at the first true, so later shouldDisplay calls are
        // skipped.
        return AccountSafeState.shouldDisplay() || FloatingState.displayed || MessageDisplayState.shouldDisplay() || GiftDisplayState.shouldDisplay() || ServiceDisplayState.shouldDisplay() || CouponDisplayState.shouldDisplay();
    }

    public static void resetAll() {
        AccountSafeState.reset();
        FloatingState.reset();
        MessageDisplayState.reset();
        GiftDisplayState.reset();
        ServiceDisplayState.reset();
        CouponDisplayState.reset();
    }
}
