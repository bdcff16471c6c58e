/*
 * Holds one parsed notify push as a plain bean: the envelope (action, notify id, tm, sign) sits
 * beside a NotifyData body, and every field has a getter and a setter with no checks. Strings stay
 * null and isBrowser stays 0 until a setter runs, so a reader must handle missing values.
 */
package com.dalterio.module.online.model;

/**
 * A "notify" push on the online socket: a gift, message, service or coupon notice for the
 * floating ball, signed by the server.
 */
public class NotifyMessage {

    private String action;
    private String notifyMsgId;
    private String tm;
    private String sign;
    /**
     * Null until setData is called; getData returns the same object that was set.
     */
    private NotifyData data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNotifyMsgId() {
        return notifyMsgId;
    }

    public void setNotifyMsgId(String notifyMsgId) {
        this.notifyMsgId = notifyMsgId;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public NotifyData getData() {
        return data;
    }

    public void setData(NotifyData data) {
        this.data = data;
    }

    /**
     * dtype: "1" gift, "2" message, "3" customer service, "4" coupon.
     */
    public static class NotifyData {

        private String title;
        private String content;
        private String intro;
        /**
         * Kept as a string, so it must be compared with string values such as "1", not with
         * numbers.
         */
        private String dtype;
        private String url;
        /**
         * An int flag that reads as 0 when the push does not set it.
         */
        private int isBrowser;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDtype() {
            return dtype;
        }

        public void setDtype(String dtype) {
            this.dtype = dtype;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getIsBrowser() {
            return isBrowser;
        }

        public void setIsBrowser(int isBrowser) {
            this.isBrowser = isBrowser;
        }
    }
}
