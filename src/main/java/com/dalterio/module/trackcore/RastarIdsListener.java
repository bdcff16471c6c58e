package com.dalterio.module.trackcore;

/**
 * Listener of the deprecated id lookup; RastarTrackHelper.getDeviceOAID never calls it.
 */
public interface RastarIdsListener {
}
