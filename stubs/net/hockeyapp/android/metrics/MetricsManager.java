/*
 * Stand-in for HockeyApp's metrics (its service is gone): it keeps the app id it was registered
 * with.
 */
package net.hockeyapp.android.metrics;

import android.app.Application;
import android.content.Context;

public class MetricsManager {
    public static String registeredAppId;

    public static void register(Context context, Application application, String appId) {
        registeredAppId = appId;
    }
}
