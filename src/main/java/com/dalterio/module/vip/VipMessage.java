/*
 * Holds one VIP socket message as a plain mutable bean: the outer object carries the type, a
 * client id and a nested data record holding sender, media and time fields. Of the data fields
 * only content can be read back here; the rest have setters but no getters.
 */
package com.dalterio.module.vip;

/**
 * A message on the VIP socket: {type: init | ping | say, client_id, data}. "say" carries a
 * customer-service line in data.
 */
public class VipMessage {

    private String type;
    private String clientId;
    private VipMessageData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public VipMessageData getData() {
        return data;
    }

    public void setData(VipMessageData data) {
        this.data = data;
    }

    /**
     * Payload of a message; each field stays null, or zero for the timestamp, until its setter is
     * called.
     */
    public static class VipMessageData {

        private String fromClientId;
        private String fromClientName;
        private String avatar;
        private String content;
        private String image;
        private String audio;
        private String time;
        /**
         * Held as an int, so a timestamp above 2147483647 cannot be stored.
         */
        private int timestamp;

        public void setFromClientId(String fromClientId) {
            this.fromClientId = fromClientId;
        }

        public void setFromClientName(String fromClientName) {
            this.fromClientName = fromClientName;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }
    }
}
