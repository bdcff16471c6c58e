/*
 * Holds one recommended game for the game-mode exit page as five strings, each set one by one with
 * no checks. The label also serves as the game's type through getType.
 */
package com.dalterio.module.exit.model;

/**
 * 游戏模式退出页推荐的一款游戏
 */
public class GameExitItem {

    private String name;
    private String linkUrl;
    private String iconUrl;
    private String description;
    private String label;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** 游戏类型, shown under the name: the label, which ExitConfig copies from the category */
    public String getType() {
        // There is no separate type field, so this returns whatever was last passed to setLabel,
        // or null if it was never set.
        return label;
    }
}
