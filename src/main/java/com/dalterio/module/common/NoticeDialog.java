package com.dalterio.module.common;

import android.app.Activity;

/**
 * 平台公告：shows the notice page at the given URL. The close button and the back key close it;
 * an outside tap only when cancelOutside is set.
 */
public class NoticeDialog extends WebPageDialog<NoticeDialog> {

    public NoticeDialog(Activity activity, boolean cancelOutside, String url) {
        super(activity, cancelOutside, url, "rsdk_common_notice_title");
    }
}
