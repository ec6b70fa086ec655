/*
 * Stand-in for HockeyApp's usage tracking (its service is gone): it adds up the time used
 * between startUsage and stopUsage.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.os.SystemClock;

public class Tracking {
    public static long usageTime = 0;
    private static long sStartTime = -1;

    public static void startUsage(Activity activity) {
        sStartTime = SystemClock.elapsedRealtime();
    }

    public static void stopUsage(Activity activity) {
        if (sStartTime >= 0) {
            usageTime += SystemClock.elapsedRealtime() - sStartTime;
            sStartTime = -1;
        }
    }
}
