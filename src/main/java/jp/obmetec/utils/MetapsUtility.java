/*
 * Forwards calls to the Metaps analytics SDK. initialize enables SDK logging and initializes it
 * with the application id, onStart and onStop bracket each visible session, and the track and send
 * methods pass their arguments through unchanged.
 */
package jp.obmetec.utils;

import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;

import jp.obmetec.game.AppActivity;

public final class MetapsUtility {
    // property
    private static final String APPLICATION_ID = "YOUR_METAPS_APPLICATION_ID";


    /**
     * Logging is enabled before initialization, with nothing that turns it off.
     */
    public static void initialize(AppActivity activity) {
        // initialize
        Analytics.setLogEnabled(true);
        Metaps.initialize(activity, APPLICATION_ID);
    }

    public static void onStart(AppActivity activity) {
        Analytics.start(activity);
    }

    public static void onStop(AppActivity activity) {
        Analytics.stop(activity);
    }

    public static void trackPurchase(String sku, double price, String currencyCode) {
        Analytics.trackPurchase(sku, price, currencyCode);
    }

    public static void trackSpend(String itemCategory, String itemName, int currencyValue) {
        Analytics.trackSpend(itemCategory, itemName, currencyValue);
    }

    public static void sendEvent(String str01, String str02) {
        Analytics.trackEvent(str01, str02);
    }
}
