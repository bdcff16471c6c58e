/*
 * Holds the floating ball's three icon URLs and an int display value from the skin.float_logo
 * section as plain settable fields.
 */
package com.dalterio.module.config.model;

/**
 * Description: 悬浮球图标（初始化配置 skin.float_logo 段）
 **/
public class FloatLogoConfig {

    private String rightIcon;
    private String leftIcon;
    private String fullIcon;
    /**
     * An int that reads 0 if setDisplay is never called; this class gives its values no meaning of
     * its own.
     */
    private int display;

    public String getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getFullIcon() {
        return fullIcon;
    }

    public void setFullIcon(String fullIcon) {
        this.fullIcon = fullIcon;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
