/*
 * Manages sign-in to Google Play Games and the achievement and leaderboard calls that depend on
 * it. The instance returned by AppActivity.getGooglePlayUtility holds the GoogleApiClient and two
 * flags, and the static entry points look it up through AppActivity.getSelf on each call.
 * requestSignInGooglePlay checks Play Services, builds the client lazily and connects. The
 * client's callbacks then report success, start a resolution whose result returns through
 * onActivityResult, or show an error dialog, and outcomes reach native code through
 * onSignInGooglePlayFinish posted with runOnGLThread. The achievement and leaderboard calls are
 * queued to a thread and do nothing unless the client is connected when they run.
 */
package jp.obmetec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import jp.obmetec.game.AppActivity;

public final class GooglePlayUtility implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    // activityresult
    private static final int REQUEST_CODE_SIGN_IN = 9301;
    /**
     * These two codes only launch the Games screens. onActivityResult branches on
     * REQUEST_CODE_SIGN_IN alone to recognise a sign-in resolution.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS = 9302;
    private static final int REQUEST_CODE_SHOW_LEADER_BOARDS = 9303;

    // error dialog request code
    private static final int RESULT_GAME_USER_RESOLVABLE_ERROR = 9000;

    /**
     * The leaderboard's time span that showLeaderBoard opens: all time.
     */
    private static final int LEADERBOARD_TIME_SPAN_ALL_TIME = 2;

    // for debug
    private static final String TAG = GooglePlayUtility.class.getSimpleName();

    /**
     * Gates every Log.d call in this class.
     */
    private static final boolean USE_DEBUG_LOG = true;

    // メンバ変数
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set when connect is called and cleared in onConnected, onConnectionFailed, a canceled
     * sign-in and a sign-out, so requestSignInGooglePlay does not call connect again while an
     * attempt is pending.
     */
    private boolean mIsGooglePlayConnecting;
    /**
     * Stops onConnectionFailed from starting a second resolution while one is on screen; cleared
     * when the sign-in result returns or the error dialog closes.
     */
    private boolean mResolvingError = false;

    /*
     * Google Play Services が利用可能か確認
     */
    private boolean checkGamePlayServices() {
        // Returns false whenever Play Services does not report SUCCESS. For user-resolvable errors
        // it also posts the platform error dialog to the UI thread handler, but the caller gets
        // false at once without waiting for it.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int resultCode = googleAPI.isGooglePlayServicesAvailable(
                AppActivity.getSelf());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                final AppActivity app = AppActivity.getSelf();

                app.getUIThreadHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                GoogleApiAvailability googleAPI =
                                        GoogleApiAvailability.getInstance();
                                googleAPI.
                                        getErrorDialog(AppActivity.getSelf(), resultCode,
                                                RESULT_GAME_USER_RESOLVABLE_ERROR).show();
                            }
                        }
                );
            }

            return false;
        }

        return true;
    }

    /**
     * Builds the client without connecting it; this instance receives both connection callbacks,
     * so results land in the callback methods below.
     */
    private void initGooglePlay() {
        AppActivity app = AppActivity.getSelf();
        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(app)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    /*
     * Google Play サインイン要求
     */
    public static void requestSignInGooglePlay() {
        AppActivity app = AppActivity.getSelf();
        GooglePlayUtility playUtility = app.getGooglePlayUtility();

        // When Play Services is unavailable nothing is built or connected, and no sign-in callback
        // reaches native code from this call.
        if (playUtility.checkGamePlayServices()) {
            if (playUtility.mGoogleApiClient == null) {
                playUtility.initGooglePlay();
            }

            // Skips connect while an attempt is pending or the client is already connected; in
            // both cases this call produces no callback.
            if (!playUtility.mIsGooglePlayConnecting) {
                if (!GooglePlayUtility.isGooglePlaySignedIn()) {
                    playUtility.mGoogleApiClient.connect();
                    playUtility.mIsGooglePlayConnecting = true;
                }
            }
        }
    }

    /**
     * A null client means sign-in was never requested while Play Services was available. The
     * connected state is read from the client on each call and never cached.
     */
    public static boolean isGooglePlaySignedIn() {
        AppActivity app = AppActivity.getSelf();
        GooglePlayUtility playUtility = app.getGooglePlayUtility();

        if (playUtility.mGoogleApiClient == null) {
            return false;
        } else if (playUtility.mGoogleApiClient.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override // GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        if (USE_DEBUG_LOG) {
            Log.d(TAG, "onConnected");
        }

        // Cleared before the success callback is posted, so later requests are not blocked.
        mIsGooglePlayConnecting = false;

        AppActivity app = AppActivity.getSelf();
        app.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onSignInGooglePlayFinish(true);
                    }
                }
        );
    }

    @Override // GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if (USE_DEBUG_LOG) {
            Log.d(TAG, String.format("onConnectionFailed %d %s",
                    connectionResult.getErrorCode(),
                    connectionResult.getErrorMessage()));
        }

        final AppActivity app = AppActivity.getSelf();

        // Cleared on every failure, including those ignored below while a resolution or error
        // dialog is still open.
        mIsGooglePlayConnecting = false;

        // Attempt to reconnect
        if (!mResolvingError) {
            // A resolvable failure launches the sign-in flow, whose result comes back to
            // onActivityResult with REQUEST_CODE_SIGN_IN and reconnects on RESULT_OK.
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;

                    connectionResult.startResolutionForResult(app, REQUEST_CODE_SIGN_IN);
                } catch (Exception ex) {// SendIntentException
                    // If the resolution cannot start, connect is retried at once, and its
                    // result is handled like any other.
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                    mIsGooglePlayConnecting = true;
                }
            } else {
                // Not resolvable... so show an error message
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                // The dismiss listener is attached before show, so closing the dialog by any means
                // clears the resolving flag.
                Dialog errorDialog = googleAPI.getErrorDialog(app, connectionResult.
                        getErrorCode(), RESULT_GAME_USER_RESOLVABLE_ERROR);
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mResolvingError = false;
                    }
                });
                errorDialog.show();
                // Set after the dialog so further failures are ignored until the dialog closes.
                mResolvingError = true;
            }

            // Reported to native code as failure even when a resolution has just started and may
            // still succeed; a later success then arrives as a second callback with true. When
            // mResolvingError was already set, the failure produces no callback at all.
            app.runOnGLThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            onSignInGooglePlayFinish(false);
                        }
                    }
            );
        }
    }

    @Override // GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        // A suspended connection reaches native code as a failed sign-in; the flags and the client
        // are left unchanged.
        AppActivity app = AppActivity.getSelf();
        app.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onSignInGooglePlayFinish(false);
                    }
                }
        );
    }

    /*
     * アチーブメントをアンロック
     */
    public static void unlockAchievement(final String id) {
        AppActivity app = AppActivity.getSelf();
        // Queued with runOnGLThread, unlike the other Games calls here, which use the UI thread
        // handler. The signed-in check happens when the task runs, not when it is queued.
        app.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isGooglePlaySignedIn()) {
                            // アチーブメントをアンロックする
                            AppActivity app = AppActivity.getSelf();
                            GooglePlayUtility playUtility = app.getGooglePlayUtility();

                            Games.Achievements.unlockImmediate(playUtility.mGoogleApiClient, id);
                        }
                    }
                }
        );
    }

    /*
     * アチーブメントをインクリメント
     */
    public static void incrementAchievement(final String id, final int step) {
        AppActivity app = AppActivity.getSelf();
        // step is passed through unchanged, and the increment is silently dropped when the client
        // is not connected at run time.
        app.getUIThreadHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isGooglePlaySignedIn()) {
                            // アチーブメントをインクリメントする
                            AppActivity app = AppActivity.getSelf();
                            GooglePlayUtility
                                    playUtility = app.getGooglePlayUtility();

                            Games.Achievements.
                                    incrementImmediate(playUtility.
                                            mGoogleApiClient, id, step);
                        }
                    }
                }
        );
    }

    /*
     * アチーブメント画面表示
     */
    public static void showAchievement() {
        AppActivity app = AppActivity.getSelf();

        app.getUIThreadHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isGooglePlaySignedIn()) {
                            AppActivity app = AppActivity.getSelf();
                            GooglePlayUtility playUtility = app.getGooglePlayUtility();

                            // This screen's result returns to onActivityResult, where only the
                            // sign-out result code is acted on.
                            app.startActivityForResult(
                                    Games.Achievements.
                                            getAchievementsIntent(playUtility.mGoogleApiClient),
                                    REQUEST_CODE_SHOW_ACHIEVEMENTS);
                        }
                    }
                }
        );
    }

    /*
     * リーダーボード画面表示
     */
    public static void showLeaderBoard(final String id) {
        AppActivity app = AppActivity.getSelf();

        app.getUIThreadHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isGooglePlaySignedIn()) {
                            AppActivity app = AppActivity.getSelf();
                            GooglePlayUtility playUtility = app.getGooglePlayUtility();

                            // Opens the leaderboard with the given id, unchecked, at the all-time
                            // span.
                            app.startActivityForResult(
                                    Games.Leaderboards.
                                            getLeaderboardIntent(playUtility.mGoogleApiClient, id,
                                                    LEADERBOARD_TIME_SPAN_ALL_TIME),
                                    REQUEST_CODE_SHOW_LEADER_BOARDS);
                        }
                    }
                }
        );
    }

    /*
     * リーダーボードにスコア送信
     */
    public static void submitLeaderBoardScore(final String id, final int score) {
        AppActivity app = AppActivity.getSelf();

        app.getUIThreadHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isGooglePlaySignedIn()) {
                            AppActivity app = AppActivity.getSelf();
                            GooglePlayUtility playUtility = app.getGooglePlayUtility();
                            // The score is sent only if the client is connected when the task
                            // runs; the result of the submission is not read.
                            Games.Leaderboards.submitScore(playUtility.mGoogleApiClient, id, score);
                        }
                    }
                }
        );
    }

    /*
     * リゾルブ時に呼ばれる
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles results for any request code passed to it: sign-in resolutions drive
        // reconnection, and a sign-out result from any Games screen is handled further down.
        if (USE_DEBUG_LOG) {
            Log.d(TAG, String.format("onActivityResult request:%d result:%d",
                    requestCode, resultCode));
        }

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // Cleared for every sign-in result, so a later onConnectionFailed can start a new
            // resolution.
            mResolvingError = false;
            // RESULT_OK retries connect; the outcome arrives again through onConnected or
            // onConnectionFailed.
            if (resultCode == Activity.RESULT_OK) {
                if (USE_DEBUG_LOG) {
                    Log.d(TAG, "Reconnecting");
                }

                mGoogleApiClient.connect();
                mIsGooglePlayConnecting = true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (USE_DEBUG_LOG) {
                    Log.d(TAG, "Cancelled");
                }

                // A canceled sign-in sends no native callback, because onConnectionFailed already
                // reported false when the resolution began.
                mIsGooglePlayConnecting = false;
            }
        }

        // Games の UI からサインアウトされた場合
        if (resultCode == 10001) {
            // Checked for every request code, so a sign-out on the achievements or leaderboard
            // screen also disconnects the client and notifies native code. The client object is
            // kept, so a later requestSignInGooglePlay reconnects the same one.
            mGoogleApiClient.disconnect();
            mIsGooglePlayConnecting = false;

            AppActivity app = AppActivity.getSelf();
            app.runOnGLThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            onSignOutByGooglePlayUi();
                        }
                    }
            );
        }
    }

    /**
     * Implemented in native code. It is called with true from onConnected and with false from the
     * failure and suspension paths.
     */
    public static native void onSignInGooglePlayFinish(boolean success);

    public static native void onSignOutByGooglePlayUi();
}
