/*
 * Robolectric tests for LoopMediaPlayer, which the tests expect to loop a track by keeping a
 * second, prepared MediaPlayer ready and passing playback to it on completion. The setup gives
 * every data source a 1000 ms duration with no preparation delay, and records each MediaPlayer the
 * class creates internally, in creation order, so the tests can inspect players they never hold
 * directly.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopMediaPlayerTest {
    /**
     * Filled by the create listener: index 0 is the first player created, and each later index is
     * the next one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void recordPlayers() {
        // A zero preparation delay lets prepare finish at once, so states can be checked without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void loopingChainsANextPlayerAndHandsOver() throws Exception {
        File music = new File(context.getFilesDir(), "bgm.ogg");
        // An empty file is enough; it only has to exist so that a real FileDescriptor can be
        // opened.
        new FileOutputStream(music).close();
        LoopMediaPlayer loop = new LoopMediaPlayer(context);
        loop.setDataSource(new FileInputStream(music).getFD());
        loop.prepare();
        loop.setCurrentPath(music.getPath());
        loop.setLooping(true);

        // Turning looping on is expected to add a second, prepared player, with the loop object
        // itself set as the first player's completion listener.
        assertEquals(2, players.size());
        MediaPlayer first = players.get(0);
        MediaPlayer next = players.get(1);
        assertEquals(State.PREPARED, shadowOf(next).getState());
        assertSame(loop, shadowOf(first).getOnCompletionListener());

        // On completion, the first player should end, a third player should be made ready, and the
        // listener should move to the player that now plays.
        loop.onCompletion(first);
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(3, players.size());
        assertSame(loop, shadowOf(next).getOnCompletionListener());

        MediaPlayer afterNext = players.get(2);
        // The left volume is checked on the playing player and the right volume on the waiting
        // one, so setVolume must reach both.
        loop.setVolume(0.2f, 0.3f);
        assertEquals(0.2f, shadowOf(next).getLeftVolume(), 0);
        assertEquals(0.3f, shadowOf(afterNext).getRightVolume(), 0);

        // Release should end both players that are still held.
        loop.release();
        assertEquals(State.END, shadowOf(next).getState());
        assertEquals(State.END, shadowOf(afterNext).getState());
    }

    @Test
    public void aNameWithoutSlashIsOpenedFromAssets() throws Exception {
        LoopMediaPlayer loop = new LoopMediaPlayer(context);
        // No prepare call is made here, yet the waiting player must still come out prepared once
        // the asset name is set and looping is turned on.
        loop.setCurrentPath("loop.ogg");
        loop.setLooping(true);
        assertEquals(State.PREPARED, shadowOf(players.get(1)).getState());
    }
}
