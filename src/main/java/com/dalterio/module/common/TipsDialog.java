package com.dalterio.module.common;

import android.app.Activity;

/**
 * 温馨提示：shows the tips page at the given URL. The close button and the back key close it;
 * an outside tap only when cancelOutside is set.
 */
public class TipsDialog extends WebPageDialog<TipsDialog> {

    public TipsDialog(Activity activity, boolean cancelOutside, String url) {
        super(activity, cancelOutside, url, "rsdk_common_tips_title");
    }
}
