/*
 * Decides whether the floating element should show by combining a lasting flag with the display
 * states of the inside menu entries loaded by MenuConfig.
 */
package com.dalterio.module.floating;

import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.floatwindow.model.MenuItem;

import java.util.ArrayList;

public class FloatingState {
    public static boolean displayed = false;

    public static void reset() {
        displayed = false;
    }

    /**
     * Returns true at once when displayed is set. Otherwise it scans MenuConfig.insideItems for
     * the first of four known keys whose own state wants showing; other keys are ignored, and a
     * null or empty list gives false. For example, an item keyed "kf_display" with
     * ServiceDisplayState.shouldDisplay() true returns true. This method never sets displayed
     * itself.
     */
    public static boolean shouldDisplay() {
        if (displayed) return true;
        ArrayList<MenuItem> items = MenuConfig.insideItems;
        if (items != null && !items.isEmpty()) {
            ArrayList<MenuItem> list = MenuConfig.insideItems;
            int size = list.size();

            for(int i = 0; i < size; ++i) {
                MenuItem item = (MenuItem)list.get(i);
                if ("msg_display".equals(item.key) && MessageDisplayState.shouldDisplay()) {
                    return true;
                }
                if ("kf_display".equals(item.key) && ServiceDisplayState.shouldDisplay()) {
                    return true;
                }
                if ("gf_display".equals(item.key) && GiftDisplayState.shouldDisplay()) {
                    return true;
                }
                if ("coupon_display".equals(item.key) && CouponDisplayState.shouldDisplay()) {
                    return true;
                }
            }
        }
        return false;
    }
}
