/*
 * Stand-in for the AdColony SDK's video reward listener (not rebuilt).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
