package com.dalterio.module.common;

/**
 * 通用弹框的回调
 */
public class CommonCallbacks {

    /**
     * The action a message dialog runs when its button is tapped.
     */
    public interface CallbackAction {
        void onAction();
    }
}
