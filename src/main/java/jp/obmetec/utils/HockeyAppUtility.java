/*
 * Connects the HockeyApp SDK to the activity. initialize loads the SDK constants, passes
 * Constants.FILES_PATH to AppActivity.setUpBreakpadForHockey, processes native crash dump files,
 * registers update checks and registers metrics. onResume and onPause bracket usage tracking and
 * the update-check registration around each foreground period. initialize must run first, since it
 * fills the constants it reads.
 */
package jp.obmetec.utils;

import jp.obmetec.game.AppActivity;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.NativeCrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

public final class HockeyAppUtility {
    private static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_APP_ID";

    /**
     * Gates the breakpad setup and the UpdateManager register/unregister pair; crash reports and
     * metrics are handled either way.
     */
    private static final boolean USE_DEBUG_HOCKEYAPP = true;

    public static void initialize(AppActivity activity) {
        // Content class holds public global const variables
        Constants.loadFromContext(activity);

        // 環境確認
        if (USE_DEBUG_HOCKEYAPP) {
            AppActivity.setUpBreakpadForHockey(Constants.FILES_PATH);
        }

        NativeCrashManager.handleDumpFiles(activity, HOCKEYAPP_ID);
        checkForUpdatesHockeyApp(activity);

        MetricsManager.register(activity, activity.getApplication(), HOCKEYAPP_ID);
    }

    // 任意の場所でアップデートを確認させる
    private static void checkForUpdatesHockeyApp(AppActivity activity) {
        if (USE_DEBUG_HOCKEYAPP) {
            UpdateManager.register(activity, HOCKEYAPP_ID, false);
        }
    }

    public static void onResume(AppActivity activity) {
        checkForCrashes(activity);
        Tracking.startUsage(activity);
    }

    public static void onPause(AppActivity activity) {
        if (USE_DEBUG_HOCKEYAPP) {
            UpdateManager.unregister();
        }

        Tracking.stopUsage(activity);
    }

    // クラッシュレポートを確認して自動送信する
    private static void checkForCrashes(AppActivity activity) {
        // Registered again on every resume; the listener makes stored crash reports upload without
        // asking the user.
        CrashManager.register(activity, HOCKEYAPP_ID, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }
}
