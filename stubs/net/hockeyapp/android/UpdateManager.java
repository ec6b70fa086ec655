/*
 * Stand-in for HockeyApp's update checks (its service is gone): it keeps whether they are
 * registered.
 */
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    public static boolean registered = false;

    public static void register(Activity activity, String appId, boolean isDialogRequired) {
        registered = true;
    }

    public static void unregister() {
        registered = false;
    }
}
