package com.dalterio.module.online.level;

import com.dalterio.module.track.TrackReporter;

/**
 * 升级上报统计: once the server confirms a level-up message ("level_up" answer with code 200),
 * one SDK run record names it.
 */
public class UpgradeTrack {

    public static final UpgradeTrack instance = new UpgradeTrack();

    private UpgradeTrack() {
    }

    /**
     * @param msgId the msg_id of the confirmed message, as RoleLevelReporter sent it
     */
    public void report(String msgId) {
        TrackReporter.trackRunAction(null, "online_level_up_" + msgId);
    }
}
