/*
 * A process-wide singleton that holds one MittApi, made lazily under the instance lock by
 * whichever of init or getProvider runs first, so both hand back the same provider in either
 * order.
 */
package com.dalterio.module.trackcore.format;

import android.content.Context;

import com.dalterio.module.trackcore.msa.MittApi;

/**
 * Holds the OAID provider of the track engine.
 */
public class OaidManager {

    private static final OaidManager INSTANCE = new OaidManager();

    private MittApi provider;

    private OaidManager() {
    }

    public static OaidManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the provider on first use.
     */
    public synchronized OaidManager init(Context context) {
        if (provider == null) {
            provider = new MittApi();
        }
        return this;
    }

    public synchronized MittApi getProvider() {
        if (provider == null) {
            provider = new MittApi();
        }
        return provider;
    }
}
