/*
 * Holds the logout panel settings: a display type string, a banner image, a download page URL,
 * three button slots and three recommended-game slots. The type decides which slots matter, so a
 * reader checks getDisplayType or getType first and then reads either the NormalItem subclasses or
 * the GameItem subclasses. Several getters are alternate names for the same field, so each such
 * pair returns the same value.
 */
package com.dalterio.module.config.model;

/**
 * Description: 退出面板配置（初始化配置 dialog.logout 段）
 *
 * display_type 为 1 时是普通退出页（横幅图 img、下载页 url 与 tag_1..3 三个按钮），
 * 为 2 时是游戏推荐退出页（app_game_1..3 三款游戏）。
 **/
public class AppConfig {

    /**
     * Kept as a String, so the values 1 and 2 must be compared as text, for example
     * "1".equals(getType()), not as numbers.
     */
    private String displayType;
    private String imgUrl;
    /**
     * Written only by setUrl and read only by getDownloadUrl; this class has no getUrl.
     */
    private String url;

    /**
     * Each slot has its own subclass of NormalItem or GameItem, but the subclasses add nothing, so
     * all three slots of a kind behave identically; any slot may be null until its setter runs.
     */
    private NormalItemOne normalItemOne;
    private NormalItemTwo normalItemTwo;
    private NormalItemThree normalItemThree;
    private GameItemOne gameItemOne;
    private GameItemTwo gameItemTwo;
    private GameItemThree gameItemThree;

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    /**
     * 退出页类型，同 display_type
     */
    public String getType() {
        return displayType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * 横幅图地址，同 img
     */
    public String getImageUrl() {
        return imgUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 下载页地址，同 url
     */
    public String getDownloadUrl() {
        return url;
    }

    public NormalItemOne getNormalItemOne() {
        return normalItemOne;
    }

    public void setNormalItemOne(NormalItemOne normalItemOne) {
        this.normalItemOne = normalItemOne;
    }

    public NormalItemTwo getNormalItemTwo() {
        return normalItemTwo;
    }

    public void setNormalItemTwo(NormalItemTwo normalItemTwo) {
        this.normalItemTwo = normalItemTwo;
    }

    public NormalItemThree getNormalItemThree() {
        return normalItemThree;
    }

    public void setNormalItemThree(NormalItemThree normalItemThree) {
        this.normalItemThree = normalItemThree;
    }

    public GameItemOne getGameItemOne() {
        return gameItemOne;
    }

    public void setGameItemOne(GameItemOne gameItemOne) {
        this.gameItemOne = gameItemOne;
    }

    public GameItemTwo getGameItemTwo() {
        return gameItemTwo;
    }

    public void setGameItemTwo(GameItemTwo gameItemTwo) {
        this.gameItemTwo = gameItemTwo;
    }

    public GameItemThree getGameItemThree() {
        return gameItemThree;
    }

    public void setGameItemThree(GameItemThree gameItemThree) {
        this.gameItemThree = gameItemThree;
    }

    /**
     * Description: 普通退出页的按钮（tag_n）：名称 display_name、图标 icon_url、链接 target_url
     **/
    public static class NormalItem {

        /**
         * Read back under names that differ from the setters: displayName through getName and
         * targetUrl through getLinkUrl, while iconUrl keeps matching names on both sides.
         */
        private String displayName;
        private String iconUrl;
        private String targetUrl;

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getName() {
            return displayName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getLinkUrl() {
            return targetUrl;
        }
    }

    /**
     * Adds no members; it only gives the first button slot its own type.
     */
    public static class NormalItemOne extends NormalItem {
    }

    public static class NormalItemTwo extends NormalItem {
    }

    public static class NormalItemThree extends NormalItem {
    }

    /**
     * Description: 推荐游戏（app_game_n）：app_id、名称 app_name、分类 category_name、
     * 图标 app_icon、下载地址 dow_url
     **/
    public static class GameItem {

        /**
         * categoryName feeds two getters, getDescription and getLabel, so both return the same
         * text; appIcon is read by getIconUrl and dowUrl by getLinkUrl.
         */
        private String appId;
        private String appName;
        private String categoryName;
        private String appIcon;
        private String dowUrl;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getName() {
            return appName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        /**
         * 游戏简介，取分类名
         */
        public String getDescription() {
            return categoryName;
        }

        /**
         * 游戏标签，取分类名
         */
        public String getLabel() {
            return categoryName;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public String getIconUrl() {
            return appIcon;
        }

        public void setDowUrl(String dowUrl) {
            this.dowUrl = dowUrl;
        }

        public String getLinkUrl() {
            return dowUrl;
        }
    }

    /**
     * Adds no members; the slot two and slot three types below are the same kind of empty
     * subclass.
     */
    public static class GameItemOne extends GameItem {
    }

    public static class GameItemTwo extends GameItem {
    }

    public static class GameItemThree extends GameItem {
    }
}
