/*
 * Logs Google Analytics for Firebase events: initialize fetches the FirebaseAnalytics instance and
 * logs app_open, and sendEvent maps an integer code to a predefined event. initialize must be
 * called first, because sendEvent dereferences the stored instance.
 */
package jp.obmetec.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.obmetec.game.AppActivity;

public final class FirebaseUtility {
    // Firebase instance variables
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void initialize(AppActivity activity) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // app_open
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    /**
     * type selects the event: 1 tutorial begin, 2 tutorial complete, 3 unlock achievement with
     * str01 as its id, 4 level up with str01 as level and str02 as character. Strings a type does
     * not use are ignored, and any other type logs nothing.
     */
    public static void sendEvent(int type, String str01, String str02) {

        // Stays empty for types 1 and 2.
        Bundle params = new Bundle();

        switch (type) {
            case 1:
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, params);
                break;

            case 2:
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
                break;

            case 3:
                // ACHIEVEMENT_ID
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, str01);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                break;

            case 4:
                // level
                // character
                params.putString(FirebaseAnalytics.Param.LEVEL, str01);
                params.putString(FirebaseAnalytics.Param.CHARACTER, str02);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
                break;
        }
    }
}
