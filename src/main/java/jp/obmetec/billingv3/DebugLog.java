package jp.obmetec.billingv3;

import android.util.Log;

/**
 * Writes billing messages to the Android log under one shared tag, so they can be filtered
 * together.
 */
public class DebugLog {
    static final String COMMON_TAG = "purchase";

    /**
     * The string is passed on as it is.
     */
    public static void logDebug(String value) {
        Log.d(COMMON_TAG, value);
    }

    public static void logError(String value) {
        Log.e(COMMON_TAG, value);
    }
}
