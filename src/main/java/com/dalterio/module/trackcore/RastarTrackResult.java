package com.dalterio.module.trackcore;

/**
 * Called once when the OAID step is over, whether an OAID was found or not.
 */
public interface RastarTrackResult {

    void onResult();
}
