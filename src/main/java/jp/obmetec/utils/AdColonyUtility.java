/*
 * Wraps the AdColony SDK for one rewarded-video zone. initialize configures the SDK, builds the
 * listeners and registers the availability and V4VC listeners; from then on isVideoAvailable
 * reports a flag that the availability listener keeps current. showVideo plays a V4VC ad with the
 * ad listener attached, and when the attempt finishes that listener posts the native
 * onFinishVideoFinishCallback to the UI thread. initialize must run before showVideo, since
 * sAdListener stays null until initializeListener has built it.
 */
package jp.obmetec.utils;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import jp.obmetec.game.AppActivity;

public final class AdColonyUtility {
    // property
    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    private static final String TAG = "AdColonyUtility";

    // listener
    private static AdColonyAdAvailabilityListener sAvailabilityListener;
    private static AdColonyV4VCListener sV4VCListener;
    private static AdColonyAdListener sAdListener;

    // adColony
    private static boolean sIsVideoAvailable = false;

    public static void initialize(AppActivity activity) {
        // initialize
        AdColony.configure(activity, "version:1.0,store:google", APP_ID, ZONE_ID);

        // initialize listener
        AdColonyUtility.initializeListener();

        // setting listener
        AdColony.addAdAvailabilityListener(sAvailabilityListener);
        // Only these two are registered with the SDK globally; sAdListener is attached to each ad
        // separately in showVideo.
        AdColony.addV4VCListener(sV4VCListener);

        // The flag starts false and is set only when the zone status string is exactly "active";
        // any other status leaves it false until the availability listener reports a change.
        if (AdColony.statusForZone(ZONE_ID).equals("active")) {
            sIsVideoAvailable = true;
        }
    }

    private static void initializeListener() {
        // listener
        sAvailabilityListener = new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean isServing, String zoneId) {
                // Overwrites the flag on every change in either direction, so it follows the
                // serving state for as long as the listener stays registered.
                sIsVideoAvailable = isServing;
            }
        };

        sV4VCListener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                if (reward.success()) {

                }
            }
        };

        sAdListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyAd ad) {
                // nop
            }

            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                Log.d(TAG, "onAdColonyAdAttemptFinished,"
                        + ad.shown() + ","
                        + ad.notShown() + ","
                        + ad.canceled() + ","
                        + ad.skipped()
                );
                // Posted through the static activity to the UI thread instead of running on the
                // SDK callback's thread; it fires for shown, skipped and canceled attempts alike,
                // so the native side learns only that the attempt ended, not how.
                AppActivity.getSelf().runOnUiThread(new Runnable() {
                    public void run() {
                        onFinishVideoFinishCallback();
                    }
                });
            }
        };
    }

    public static void showVideo() {
        // Uses sAdListener, which is null until initialize has run.
        AdColonyV4VCAd ad = new AdColonyV4VCAd().withListener(sAdListener);
        ad.show();
    }

    public static boolean isVideoAvailable() {
        return sIsVideoAvailable;
    }

    // callback
    public static native void onFinishVideoFinishCallback();
}
