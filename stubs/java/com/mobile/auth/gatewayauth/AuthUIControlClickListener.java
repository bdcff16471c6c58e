/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Taps on the auth page: 700001 other login method, 700002 login button, 700003 agreement box
 * ({"isChecked":bool}), 700006 privacy alert shown, 700007 privacy alert closed, 700008 privacy
 * alert's login button.
 */
public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
