package com.dalterio.module.trackcore.msa;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.module.trackcore.prefs.TrackPrefs;

import repackage.rs.com.adids.AppIdentifierListener;
import repackage.rs.com.adids.MittOAIDApi;

/**
 * OAID lookup through the MSA SDK. A found OAID is saved in TrackPrefs.
 */
public class MittApi {

    /**
     * Told the result of one lookup.
     */
    public interface OaidListener {
        /**
         * @param oaid the OAID, or "" when the device gives none
         */
        void onOaid(String oaid);
    }

    /**
     * Looks the OAID up ahead of the first event, so that the activation can carry it.
     */
    public void initEntry(Context context) {
        getDeviceOAID(context, new OaidListener() {
            @Override
            public void onOaid(String oaid) {
            }
        });
    }

    /**
     * @return false when the device has no MSA service, and then the listener is not called
     */
    public boolean getDeviceOAID(final Context context, final OaidListener listener) {
        if (context == null || !MittOAIDApi.supported(context)) {
            return false;
        }
        MittOAIDApi.getOAID(context, new AppIdentifierListener() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    TrackPrefs.saveOaid(context, oaid);
                }
                if (listener != null) {
                    listener.onOaid(oaid == null ? "" : oaid);
                }
            }

            @Override
            public void onOAIDGetError(Throwable e) {
                if (listener != null) {
                    listener.onOaid("");
                }
            }
        });
        return true;
    }
}
