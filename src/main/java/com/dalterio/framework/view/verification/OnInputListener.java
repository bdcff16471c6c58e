package com.dalterio.framework.view.verification;

/**
 * Listens to a {@link SplitEditText}.
 */
public interface OnInputListener {

    /**
     * Every box is filled; the argument is the whole code.
     */
    void onInputFinished(String text);

    /**
     * The text changed and some boxes are still empty.
     */
    void onInputChanged(String text);
}
