/*
 * Stand-in for the Play Games API (not rebuilt). Achievements keeps the unlocked ids and the
 * incremented steps, Leaderboards each board's best score, where a test can read them; the
 * intents name the screens that the real API would show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps unlocked ids, step totals and each board's highest score in public fields, ignoring every
 * client argument.
 */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class AchievementsApi {
        public final Set<String> unlocked = new HashSet<>();
        public final Map<String, Integer> steps = new HashMap<>();

        public void unlockImmediate(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            Integer current = steps.get(id);
            // Steps sum without limit and never unlock, unlike Play Games, which caps them at the
            // total and unlocks.
            steps.put(id, (current == null ? 0 : current) + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class LeaderboardsApi {
        public final Map<String, Long> bestScores = new HashMap<>();

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("timeSpan", timeSpan);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }
    }
}
