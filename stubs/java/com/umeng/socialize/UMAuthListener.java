/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no Maven registry serves. Only the
 * members the SDK calls.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** Result of UMShareAPI.getPlatformInfo; action is ACTION_INFO. */
public interface UMAuthListener {

    int ACTION_INFO = 2;

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
