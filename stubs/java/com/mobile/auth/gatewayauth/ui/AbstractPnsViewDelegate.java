/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Receives a custom layout that the auth page inflated (AuthRegisterXmlConfig). */
public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    /** Looks a view up in the inflated layout. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** Called by the auth page once it inflated the layout. */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }
}
