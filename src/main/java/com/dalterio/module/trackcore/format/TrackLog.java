package com.dalterio.module.trackcore.format;

import android.util.Log;

/**
 * Log of the track engine: lines go to logcat under "RSTrack" only while debug is on.
 */
public class TrackLog {

    private static final String TAG = "RSTrack";
    private static volatile boolean debug = false;

    private TrackLog(LoggerBuilder builder) {
        debug = builder.debug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static class LoggerBuilder {
        private boolean debug;

        public LoggerBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Turns the log on or off as set.
         */
        public TrackLog build() {
            return new TrackLog(this);
        }
    }
}
