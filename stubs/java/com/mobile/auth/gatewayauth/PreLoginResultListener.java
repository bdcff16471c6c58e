/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth;

/** Result of PhoneNumberAuthHelper.accelerateLoginPage. */
public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
