package com.dalterio.module.trackcore;

import org.json.JSONException;

/**
 * Result of one track request. onSuccess gets the body of a 2xx answer, onFail the HTTP status
 * (or -1 when no answer came) and a message.
 */
public interface RastarTrackHttpCallback {

    void onSuccess(String response) throws JSONException;

    void onFail(int errorCode, String error);
}
