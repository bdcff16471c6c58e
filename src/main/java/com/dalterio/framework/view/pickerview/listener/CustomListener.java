package com.dalterio.framework.view.pickerview.listener;

import android.view.View;

/**
 * Gets the picker's custom header layout once it is inflated, to bind its title and buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
