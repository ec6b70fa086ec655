/*
 * Stand-in for the AdColony SDK's rewarded video ad (not rebuilt). show plays it at once in the
 * first configured zone when that zone serves, rewarding the V4VC listeners; otherwise the
 * attempt finishes not shown.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    private AdColonyAdListener mListener;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        // Only the first configured zone is checked and played.
        if ("active".equals(AdColony.statusForZone(AdColony.sFirstZone))) {
            mListener.onAdColonyAdStarted(this);
            for (AdColonyV4VCListener listener : AdColony.sV4VCListeners) {
                listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
            }
            mShown = true;
        }
        mListener.onAdColonyAdAttemptFinished(this);
    }
}
