package com.dalterio.framework.webview;

/**
 * Page controls that every SDK web page can call through its bridge.
 */
public interface CommonWebInterface {

    void goForward();

    void goBack();

    void showTitleBar(String title);

    void hideTitleBar();

    void showFullScreen();

    void showSmallScreen();

    /**
     * Closes the page.
     */
    void enClose();
}
