/*
 * Stand-in for the AdColony video ad SDK (not rebuilt): the zones given to configure are active
 * and serve ads at once, until a test's own call to setZoneServing turns one off.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdColony {
    private static final Set<String> sActiveZones = new HashSet<>();
    private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<>();
    static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<>();
    static String sFirstZone;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        // Zones serve at once here; the real SDK serves a zone only after fetching an ad.
        sFirstZone = zoneIds[0];
        for (String zoneId : zoneIds) {
            sActiveZones.add(zoneId);
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static String statusForZone(String zoneId) {
        return sActiveZones.contains(zoneId) ? "active" : "off";
    }

    public static void setZoneServing(String zoneId, boolean serving) {
        if (serving) {
            sActiveZones.add(zoneId);
        } else {
            sActiveZones.remove(zoneId);
        }
        for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
            listener.onAdColonyAdAvailabilityChange(serving, zoneId);
        }
    }
}
