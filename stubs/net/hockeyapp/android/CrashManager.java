/*
 * Stand-in for HockeyApp's crash manager (its crash service is gone): it keeps the app id it was
 * registered with and whether crashes upload without asking.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
    public static String registeredAppId;
    public static boolean autoUpload = false;

    /**
     * Looks for no stored crash reports.
     */
    public static void register(Context context, String appId, CrashManagerListener listener) {
        Log.i("HockeyApp", "crash manager registered for " + appId);
        registeredAppId = appId;
        autoUpload = listener != null && listener.shouldAutoUploadCrashes();
    }
}
