/*
 * Robolectric tests for GooglePlayUtility's Play Games sign-in, achievements, leaderboards and
 * sign-out, run against a launched AppActivity. A shadow swaps the utility's two result callbacks
 * for recorders that append to one shared static list, so each test can check which sign-in and
 * sign-out reports came and in what order. The GoogleApiClient used here posts its connect outcome
 * to the main looper, so each action is followed by idle() before anything is asserted. The static
 * switches failNextConnect and setStatus choose each test's failure case.
 */
package jp.obmetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obmetec.game.AppActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlayTest.ShadowGooglePlayUtility.class)
public class GooglePlayTest {

    /**
     * Only the two callbacks named below are replaced: a call records a string instead of running
     * the utility's own body, and all other GooglePlayUtility code runs unchanged.
     */
    @Implements(GooglePlayUtility.class)
    public static class ShadowGooglePlayUtility {
        /**
         * Static because the shadowed methods are static, so it outlives a single test; entries
         * read "signin true", "signin false" or "signout".
         */
        static final List<String> answers = new ArrayList<>();

        @Implementation
        protected static void onSignInGooglePlayFinish(boolean success) {
            answers.add("signin " + success);
        }

        @Implementation
        protected static void onSignOutByGooglePlayUi() {
            answers.add("signout");
        }
    }

    private AppActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the utility has a live
        // activity to start screens for result from.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after setup so that nothing recorded while the activity launched, or by an
        // earlier test, is counted.
        ShadowGooglePlayUtility.answers.clear();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, including the client's posted connect outcome;
        // without it the callbacks would not yet have fired when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() {
        GooglePlayUtility.requestSignInGooglePlay();
        idle();
    }

    @Test
    public void signInConnectsOnce() {
        assertFalse(GooglePlayUtility.isGooglePlaySignedIn());
        // Both requests go out before the first connect outcome is delivered, and only one "signin
        // true" is expected, so a request while a sign-in is pending must not yield a second
        // report.
        GooglePlayUtility.requestSignInGooglePlay();
        GooglePlayUtility.requestSignInGooglePlay();
        idle();
        assertEquals(Arrays.asList("signin true"), ShadowGooglePlayUtility.answers);
        assertTrue(GooglePlayUtility.isGooglePlaySignedIn());
    }

    @Test
    public void achievementsAndScoresReachGamesOnlyWhenSignedIn() {
        // Before sign-in none of these calls may reach the Games classes, whose static unlocked,
        // steps and bestScores collections record what arrives.
        GooglePlayUtility.unlockAchievement("out-unlock");
        GooglePlayUtility.incrementAchievement("out-step", 2);
        GooglePlayUtility.submitLeaderBoardScore("out-board", 1200);
        idle();
        assertFalse(Games.Achievements.unlocked.contains("out-unlock"));
        assertFalse(Games.Achievements.steps.containsKey("out-step"));
        assertFalse(Games.Leaderboards.bestScores.containsKey("out-board"));

        signIn();
        GooglePlayUtility.unlockAchievement("in-unlock");
        GooglePlayUtility.incrementAchievement("in-step", 2);
        GooglePlayUtility.submitLeaderBoardScore("in-board", 1200);
        idle();
        assertTrue(Games.Achievements.unlocked.contains("in-unlock"));
        // The increment of 2 is expected to arrive as a step count of 2 for that id.
        assertEquals(Integer.valueOf(2), Games.Achievements.steps.get("in-step"));
        assertEquals(Long.valueOf(1200), Games.Leaderboards.bestScores.get("in-board"));
    }

    @Test
    public void gamesScreensStartForResult() {
        signIn();
        GooglePlayUtility.showAchievement();
        idle();
        // The achievements screen is expected under request code 9302, the leaderboard under 9303,
        // and the leaderboard id travels in the "leaderboardId" extra.
        assertEquals(9302, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GooglePlayUtility.showLeaderBoard("board-1");
        idle();
        IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9303, board.requestCode);
        assertEquals("board-1", board.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void signOutFromGamesScreenDisconnects() {
        signIn();
        // A result code of 10001 on the achievements request is expected to leave the client
        // disconnected and to add "signout" after the earlier "signin true".
        activity.onActivityResult(9302, 10001, null);
        idle();
        assertFalse(GooglePlayUtility.isGooglePlaySignedIn());
        assertEquals(Arrays.asList("signin true", "signout"), ShadowGooglePlayUtility.answers);
    }

    @Test
    public void failedConnectStartsSignInScreenThenReconnects() {
        // failNextConnect(true) makes the next connect fail with SIGN_IN_REQUIRED and a sign-in
        // intent; the utility is expected to report "signin false" and start that intent under
        // request code 9301.
        GoogleApiClient.failNextConnect(true);
        signIn();
        assertEquals(Arrays.asList("signin false"), ShadowGooglePlayUtility.answers);
        assertEquals(9301, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // RESULT_OK on 9301 should trigger a second connect, which succeeds because the first
        // connect already reset the fail flag.
        activity.onActivityResult(9301, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("signin false", "signin true"), ShadowGooglePlayUtility.answers);
        assertTrue(GooglePlayUtility.isGooglePlaySignedIn());
    }

    @Test
    public void failureWithoutResolutionIsReportedAgainAfterItsDialogCloses() {
        // A failure with no resolution gives SERVICE_MISSING and a null intent; the first
        // failure's dialog is dismissed, and a second failed attempt must still be reported,
        // giving two "signin false" entries.
        GoogleApiClient.failNextConnect(false);
        signIn();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The flag resets after each connect, so it must be set again for the second attempt to
        // fail.
        GoogleApiClient.failNextConnect(false);
        signIn();
        assertEquals(Arrays.asList("signin false", "signin false"), ShadowGooglePlayUtility.answers);
    }

    @Test
    public void missingPlayServicesShowsErrorDialogAndDoesNotConnect() {
        // The status is static, so the finally block restores SUCCESS even if signIn throws;
        // otherwise later tests would also see Play services missing.
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        try {
            signIn();
        } finally {
            GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(GooglePlayUtility.isGooglePlaySignedIn());
        assertTrue(ShadowGooglePlayUtility.answers.isEmpty());
    }
}
