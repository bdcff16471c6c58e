/*
 * Holds one parsed minors-limit push as a plain bean filled through its setters. Action, tm and
 * sign have setters only; the notify id and the data block are the only values that can be read
 * back, and the data block carries the confirm state and the tips text.
 */
package com.dalterio.module.online.model;

/**
 * A "notify_minors_limit" push: a minor's play time is used up. confirm_state 1 shows the tips
 * and ends the session.
 */
public class MinorsLimitMessage {

    private String action;
    private String notifyMsgId;
    private String tm;
    private String sign;
    /**
     * Stays null until setData is called, so a reader of getData must handle a push without a data
     * block.
     */
    private MinorsLimitData data;

    public void setAction(String action) {
        this.action = action;
    }

    public String getNotifyMsgId() {
        return notifyMsgId;
    }

    public void setNotifyMsgId(String notifyMsgId) {
        this.notifyMsgId = notifyMsgId;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public MinorsLimitData getData() {
        return data;
    }

    public void setData(MinorsLimitData data) {
        this.data = data;
    }

    public static class MinorsLimitData {

        /**
         * An int that reads as 0 when never set, which is not the value 1 that shows the tips.
         */
        private int confirmState;
        private String tips;

        public int getConfirmState() {
            return confirmState;
        }

        public void setConfirmState(int confirmState) {
            this.confirmState = confirmState;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
