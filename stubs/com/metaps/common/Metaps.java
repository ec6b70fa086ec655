/*
 * Stand-in for the Metaps SDK's set-up (its service is not rebuilt): it keeps the application id.
 */
package com.metaps.common;

import android.app.Activity;
import android.util.Log;

public final class Metaps {
    public static String applicationId;

    public static void initialize(Activity activity, String id) {
        Log.i("Metaps", "initialize " + id);
        applicationId = id;
    }
}
