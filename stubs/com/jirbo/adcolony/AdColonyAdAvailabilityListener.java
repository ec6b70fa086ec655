/*
 * Stand-in for the AdColony SDK's availability listener (not rebuilt).
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean isServing, String zoneId);
}
