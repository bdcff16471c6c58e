/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

/** A custom layout for the auth page or its privacy alert, with the delegate that binds it. */
public class AuthRegisterXmlConfig {

    final int layoutId;
    final AbstractPnsViewDelegate delegate;

    AuthRegisterXmlConfig(Builder builder) {
        this.layoutId = builder.layoutId;
        this.delegate = builder.delegate;
    }

    public static class Builder {
        private int layoutId;
        private AbstractPnsViewDelegate delegate;

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            this.layoutId = layoutId;
            this.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig(this);
        }
    }
}
