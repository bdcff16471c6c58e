/*
 * Holds one parsed real-name push as a plain bean. Every field has a setter, but only the notify
 * id has a getter, so action, tm, sign and the RealNameData body can be filled here yet not read
 * back through this class.
 */
package com.dalterio.module.online.model;

/**
 * A "notify_fcm_without_real_name_popup" push: the player has not verified a real name.
 */
public class RealNameMessage {

    private String action;
    private String notifyMsgId;
    private String tm;
    private String sign;
    private RealNameData data;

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

    public void setData(RealNameData data) {
        this.data = data;
    }

    public static class RealNameData {

        /**
         * The three ints read as 0 when a push omits them, and like the envelope fields they have
         * setters only.
         */
        private int confirmState;
        private int state;
        private int verifyType;

        public void setConfirmState(int confirmState) {
            this.confirmState = confirmState;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setVerifyType(int verifyType) {
            this.verifyType = verifyType;
        }
    }
}
