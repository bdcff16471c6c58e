/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no Maven registry serves. Only the
 * members the SDK calls.
 */
package com.umeng.socialize.bean;

/** The platforms the SDK logs in with. */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
