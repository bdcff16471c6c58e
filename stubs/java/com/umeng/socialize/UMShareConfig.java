/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no Maven registry serves. Only the
 * members the SDK calls.
 */
package com.umeng.socialize;

/** Share settings: whether fetching the profile always asks the user to authorize again. */
public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }

    public boolean needAuthOnGetUserInfo() {
        return needAuthOnGetUserInfo;
    }
}
