/*
 * Stand-in for the AdColony SDK's ad (not rebuilt): how its one attempt ended.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean mShown = false;

    public boolean shown() {
        return mShown;
    }

    public boolean notShown() {
        return !mShown;
    }

    /**
     * Always false in this stub.
     */
    public boolean canceled() {
        return false;
    }

    public boolean skipped() {
        return false;
    }
}
