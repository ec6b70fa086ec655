/*
 * Robolectric tests checking how AppActivity and the utility classes drive the AdColony, Firebase
 * Analytics, Metaps and HockeyApp classes. Each test launches the activity through a controller,
 * calls a utility or moves the lifecycle, then reads the static fields in which those classes keep
 * what they received. A shadow counts AdColonyUtility's video-finished callbacks, and that count
 * is reset before every test.
 */
package jp.obmetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jirbo.adcolony.AdColony;
import com.metaps.analytics.Analytics;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.obmetec.game.AppActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThirdPartyServicesTest.ShadowAdColonyUtility.class)
public class ThirdPartyServicesTest {

    /**
     * Replaces onFinishVideoFinishCallback with a counter, so a test can see how many times a
     * video is reported as finished.
     */
    @Implements(AdColonyUtility.class)
    public static class ShadowAdColonyUtility {
        static int finished = 0;

        @Implementation
        protected static void onFinishVideoFinishCallback() {
            finished++;
        }
    }

    private ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        // The controller is kept, not just the activity, so tests can drive pause and stop later.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowAdColonyUtility.finished = 0;
    }

    @Test
    public void videoPlaysWhileItsZoneServes() {
        // The finish callback is expected once per showVideo call, even when the zone is not
        // serving and isVideoAvailable is false; the count therefore goes from 1 to 2.
        assertTrue(AdColonyUtility.isVideoAvailable());
        AdColonyUtility.showVideo();
        assertEquals(1, ShadowAdColonyUtility.finished);

        AdColony.setZoneServing("YOUR_ADCOLONY_ZONE_ID", false);
        assertFalse(AdColonyUtility.isVideoAvailable());
        AdColonyUtility.showVideo();
        assertEquals(2, ShadowAdColonyUtility.finished);
    }

    @Test
    public void firebaseLogsEachKnownEventType() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(controller.get()).events;
        // Cleared so that only the five sends below are counted.
        events.clear();
        // Types 1 to 5 are sent but four events are expected, so one of the five types must log
        // nothing; the remaining four appear in the order asserted below.
        for (int type = 1; type <= 5; type++) {
            FirebaseUtility.sendEvent(type, "first", "second");
        }
        assertEquals(4, events.size());
        assertEquals(Arrays.asList("tutorial_begin", "tutorial_complete", "unlock_achievement", "level_up"),
                Arrays.asList(events.get(0).first, events.get(1).first, events.get(2).first, events.get(3).first));
        // The first argument becomes achievement_id for unlock_achievement; level_up carries the
        // first as "level" and the second as "character".
        assertEquals("first", events.get(2).second.getString("achievement_id"));
        assertEquals("first", events.get(3).second.getString("level"));
        assertEquals("second", events.get(3).second.getString("character"));
    }

    @Test
    public void metapsFollowsTheActivityAndTracks() {
        assertTrue(Analytics.started);
        MetapsUtility.trackSpend("gem", "revive", 30);
        MetapsUtility.sendEvent("stage", "clear");
        MetapsUtility.trackPurchase("coin100", 1.2, "USD");
        // Only the last three entries are compared, since earlier entries may already be there.
        // For example, trackSpend("gem", "revive", 30) is expected to record "spend gem revive
        // 30".
        int size = Analytics.tracked.size();
        assertEquals(Arrays.asList("spend gem revive 30", "event stage clear", "purchase coin100 1.2 USD"),
                Analytics.tracked.subList(size - 3, size));
        controller.pause().stop();
        assertFalse(Analytics.started);
    }

    @Test
    public void hockeyAppTracksUsageBetweenResumeAndPause() {
        // Launching is expected to point FILES_PATH at the activity's files directory, register
        // metrics with the app id, turn on crash auto-upload and register the update manager.
        assertEquals(controller.get().getFilesDir().getAbsolutePath(), Constants.FILES_PATH);
        assertEquals("YOUR_HOCKEYAPP_APP_ID", MetricsManager.registeredAppId);
        assertTrue(CrashManager.autoUpload);
        assertTrue(UpdateManager.registered);

        long usedBefore = Tracking.usageTime;
        // After 5 s on the clock and a pause, the recorded usage should grow by 5000 to 5999 ms,
        // and the pause should unregister the update manager.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.pause();
        long used = Tracking.usageTime - usedBefore;
        assertTrue(used >= 5000 && used < 6000);
        assertFalse(UpdateManager.registered);
    }
}
