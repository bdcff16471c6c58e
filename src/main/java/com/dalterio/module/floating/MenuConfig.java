/*
 * Parses the menu configuration JSON into two static lists of MenuItem, one for "outside" and one
 * for "inside" entries, each sorted by descending order. parseConfig must run before containsKey
 * or FloatingState.shouldDisplay read the lists. When the config cannot be used, it sets
 * BallImageConfig.menuState to "0" and leaves the lists empty.
 */
package com.dalterio.module.floating;

import android.text.TextUtils;

import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.floatwindow.model.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig {
    public static String cachedKey;
    public static ArrayList<MenuItem> insideItems;
    public static ArrayList<MenuItem> outsideItems;
    public static String rawConfig;

    /**
     * All four fields are cleared first, so a failed parse never leaves the previous config's
     * items behind; cachedKey and rawConfig stay null after this method.
     */
    public static void parseConfig(String config) throws JSONException {
        cachedKey = null;
        insideItems = null;
        outsideItems = null;
        rawConfig = null;
        outsideItems = new ArrayList();
        insideItems = new ArrayList();
        JSONObject jsonObject;
        try {
            // Invalid JSON sets menuState to "0" and returns with both lists empty; the exception
            // is not rethrown.
            jsonObject = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
            BallImageConfig.menuState = "0";
            return;
        }
        JSONObject outsideObject = JsonUtils.optJsonObject(jsonObject, "outside");
        JSONObject insideObject = JsonUtils.optJsonObject(jsonObject, "inside");
        // A missing "outside" object turns the menu off and also skips the inside entries.
        if (outsideObject == null) {
            BallImageConfig.menuState = "0";
        } else {
            Iterator outsideIterator = outsideObject.keys();

            String itemKey;
            while (outsideIterator.hasNext()) {
                itemKey = (String) outsideIterator.next();
                String value = JsonUtils.optString(outsideObject, itemKey);
                // parseItem returns null for an empty value, and such entries are dropped.
                // JSONObject key order is not fixed, so the items' order is set by the sort below,
                // except among items with equal order.
                MenuItem outsideItem = parseItem(value, itemKey);
                if (outsideItem != null) {
                    outsideItems.add(outsideItem);
                }
            }

            // Fewer than two outside entries disables the menu
            if (outsideItems.size() < 2) {
                BallImageConfig.menuState = "0";
            } else {
                // This path leaves menuState unchanged, so it keeps whatever value it had before.
                Collections.sort(outsideItems, new OrderComparator());
                // With no "inside" object, the outside list stays sorted and the inside list stays
                // empty.
                if (insideObject == null) {
                    return;
                }
                Iterator insideIterator = insideObject.keys();

                while (insideIterator.hasNext()) {
                    itemKey = (String) insideIterator.next();
                    String value = JsonUtils.optString(insideObject, itemKey);
                    MenuItem insideItem = parseItem(value, itemKey);
                    if (insideItem != null) {
                        insideItems.add(insideItem);
                    }
                }

                Collections.sort(insideItems, new OrderComparator());
            }
        }
    }

    /**
     * Checks only outsideItems. A null or empty key, or a config that has not been parsed yet,
     * gives false.
     */
    public static boolean containsKey(String key) {
        if (outsideItems != null && !TextUtils.isEmpty(key)) {
            ArrayList<MenuItem> items = outsideItems;
            int size = items.size();

            for (int i = 0; i < size; ++i) {
                MenuItem item = items.get(i);
                if (key.equals(item.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the value or key is empty, so callers skip the entry. A value that is not
     * valid JSON still gives an item with only its key set, which is then passed through
     * fillAliases.
     */
    private static MenuItem parseItem(String item, String key) {
        if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(key)) {
            MenuItem menuItem = new MenuItem();
            menuItem.key = key;
            try {
                JSONObject jsonObject = new JSONObject(item);
                menuItem.showName = JsonUtils.optString(jsonObject, "show_name");
                menuItem.url = JsonUtils.optString(jsonObject, "url");
                menuItem.location = JsonUtils.optString(jsonObject, "location");
                menuItem.extIcon = JsonUtils.optString(jsonObject, "ext_icon");
                menuItem.extAIcon = JsonUtils.optString(jsonObject, "ext_a_icon");
                menuItem.order = JsonUtils.optInt(jsonObject, "order");
            } catch (JSONException e) {
                e.printStackTrace();
                return menuItem.fillAliases();
            }
            return menuItem.fillAliases();
        } else {
            return null;
        }
    }

    // Sorts items by descending order value
    private static class OrderComparator implements Comparator<MenuItem> {
        @Override
        public int compare(MenuItem order1, MenuItem order2) {
            // For example, orders 3, 1, 5 sort to 5, 3, 1. Equal orders compare as 0, and because
            // Collections.sort is stable, such items keep their relative order.
            if (order1.order == order2.order) {
                return 0;
            }
            return order1.order > order2.order ? -1 : 1;
        }
    }
}
