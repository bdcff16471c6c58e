/*
 * Holds the activity section of the init config, whose one nested group is the redbag settings in
 * RedbagConfig. Both classes are plain holders: values go in through the setters and come back
 * unchanged through the getters.
 */
package com.dalterio.module.config.model;

/**
 * Description: 活动配置（初始化配置 activity 段）
 **/
public class ActivityConfig {

    /**
     * Stays null until setRedbagConfig is called, so readers must check it before calling any
     * RedbagConfig getter.
     */
    private RedbagConfig redbagConfig;

    public RedbagConfig getRedbagConfig() {
        return redbagConfig;
    }

    public void setRedbagConfig(RedbagConfig redbagConfig) {
        this.redbagConfig = redbagConfig;
    }

    /**
     * Description: 红包活动（activity.redbag 段）：入口页、校验页与悬浮球上的三种图标
     **/
    public static class RedbagConfig {

        /**
         * Each field starts as null and changes only through its setter; nothing here checks
         * format or emptiness, so an empty string is stored as readily as a URL.
         */
        private String enterUrl;
        private String fullIcon;
        private String leftIcon;
        private String rightIcon;
        private String verifyUrl;

        public String getEnterUrl() {
            return enterUrl;
        }

        public void setEnterUrl(String enterUrl) {
            this.enterUrl = enterUrl;
        }

        public String getFullIcon() {
            return fullIcon;
        }

        public void setFullIcon(String fullIcon) {
            this.fullIcon = fullIcon;
        }

        public String getLeftIcon() {
            return leftIcon;
        }

        public void setLeftIcon(String leftIcon) {
            this.leftIcon = leftIcon;
        }

        public String getRightIcon() {
            return rightIcon;
        }

        public void setRightIcon(String rightIcon) {
            this.rightIcon = rightIcon;
        }

        public String getVerifyUrl() {
            return verifyUrl;
        }

        public void setVerifyUrl(String verifyUrl) {
            this.verifyUrl = verifyUrl;
        }
    }
}
