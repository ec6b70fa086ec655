/*
 * Stand-in for Metaps analytics (its service is not rebuilt): it logs each call and keeps it as a
 * line in tracked; started follows start and stop.
 */
package com.metaps.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    public static final List<String> tracked = new ArrayList<>();
    public static boolean started = false;
    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void start(Activity activity) {
        started = true;
    }

    public static void stop(Activity activity) {
        started = false;
    }

    public static void trackPurchase(String sku, double price, String currencyCode) {
        track("purchase " + sku + " " + price + " " + currencyCode);
    }

    public static void trackSpend(String itemCategory, String itemName, int currencyValue) {
        track("spend " + itemCategory + " " + itemName + " " + currencyValue);
    }

    public static void trackEvent(String category, String name) {
        track("event " + category + " " + name);
    }

    private static void track(String line) {
        if (sLogEnabled) {
            Log.i("Metaps", line);
        }
        // Recorded whether or not logging is on, and never sent anywhere.
        tracked.add(line);
    }
}
