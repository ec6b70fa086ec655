/*
 * Wraps MediaPlayer so one track can loop without a gap by chaining a second, already-prepared
 * player with setNextMediaPlayer. The caller sets a data source, prepares, records the path with
 * setCurrentPath, and can then call setLooping(true). When the current player finishes,
 * onCompletion releases it, promotes the chained player, and builds a new next player from the
 * same path. Volumes are stored so every new player matches the last setVolume call.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MediaPlayer のラッパー
 */
public class LoopMediaPlayer implements MediaPlayer.OnCompletionListener {

	private static final String TAG = LoopMediaPlayer.class.getSimpleName();

	private final Context mContext;
	/**
	 * The player that start, pause and seekTo act on. While looping, onCompletion swaps it for the
	 * chained player.
	 */
	private MediaPlayer mCurrentMediaPlayer;
	/**
	 * A prepared player queued to follow the current one. It is null whenever looping is off.
	 */
	private MediaPlayer mNextPlayer;
	/**
	 * Reopened for each next player. A leading "/" means a filesystem path; anything else is
	 * opened as an asset.
	 */
	private String mCurrentPath;
	private float mLeftVolume = 0.5f;
	private float mRightVolume = 0.5f;
	private boolean mLooping = false;

	LoopMediaPlayer(Context context) {
		mContext = context;
		mCurrentMediaPlayer = new MediaPlayer();
	}

	public void setCurrentPath(String pPath) {
		mCurrentPath = pPath;
	}

	public void setDataSource(final FileDescriptor fd, final long offset,
			final long length) throws IllegalArgumentException,
			IllegalStateException, IOException {
		mCurrentMediaPlayer.setDataSource(fd, offset, length);
	}

	public void setDataSource(FileDescriptor fd)
			throws IllegalArgumentException, IllegalStateException, IOException {
		mCurrentMediaPlayer.setDataSource(fd);
	}

	public void start() {
		try {
			// An IllegalStateException from a call in the wrong player state is ignored, so the
			// call silently does nothing.
			mCurrentMediaPlayer.start();
		} catch (IllegalStateException e) {
		}
	}

	public void pause() {
		try {
			mCurrentMediaPlayer.pause();
		} catch (IllegalStateException e) {
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		mCurrentMediaPlayer.setVolume(leftVolume, rightVolume);
		if (mNextPlayer != null) {
			mNextPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = mCurrentMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
		}

		return isPlaying;
	}

	public void release() {
		// Releases both players, after which this wrapper cannot be used again.
		mCurrentMediaPlayer.release();
		if (mNextPlayer != null) {
			mNextPlayer.release();
		}
	}

	public void seekTo(int msec) {
		mCurrentMediaPlayer.seekTo(msec);
	}

	public void setLooping(final boolean pLooping)
			throws IllegalArgumentException, IllegalStateException, IOException {
		mLooping = pLooping;
		// A next player chained by an earlier call is unchained and released first.
		if (mNextPlayer != null) {
			mCurrentMediaPlayer.setNextMediaPlayer(null);
			mNextPlayer.release();
			mNextPlayer = null;
		}
		if (mLooping) {
			// Needs setCurrentPath to have been called first, since a null path throws here.
			createAndSetNextMediaPlayer(mCurrentPath);
		}
	}

	public void prepare() throws IllegalStateException, IOException {
		mCurrentMediaPlayer.prepare();
	}
	
	private void createAndSetNextMediaPlayer(final String pPath)
			throws IllegalArgumentException, IllegalStateException, IOException {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		AssetFileDescriptor assetFileDescritor;
		try {
			// File paths are opened through a stream and asset paths through the asset manager.
			// The descriptor is closed in finally even if setDataSource throws.
			if (pPath.startsWith("/")) {
				final FileInputStream fis = new FileInputStream(pPath);
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			} else {
				assetFileDescritor = mContext.getAssets().openFd(pPath);
				try {
					mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
							assetFileDescritor.getStartOffset(),
							assetFileDescritor.getLength());
				} finally {
					assetFileDescritor.close();
				}
			}

			mediaPlayer.prepare();
		} catch (IOException | RuntimeException e) {
			// A failed player is released rather than leaked, and mNextPlayer keeps its earlier
			// value before the exception propagates.
			mediaPlayer.release();
			throw e;
		}
		mediaPlayer.setVolume(mLeftVolume, mRightVolume);
		mediaPlayer.setOnCompletionListener(this);

		// The platform starts the chained player as soon as the current one ends. The listener is
		// set on both players so every handoff reaches onCompletion.
		mCurrentMediaPlayer.setNextMediaPlayer(mediaPlayer);
		mCurrentMediaPlayer.setOnCompletionListener(this);

		mNextPlayer = mediaPlayer;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		if (mLooping) {
			// mp is the player that just ended. If building the following player fails, the error
			// is only logged and playback stops after the promoted player finishes.
			mp.release();
			// 次の MediaPlayer を再生としてマークします
			mCurrentMediaPlayer = mNextPlayer;
			mNextPlayer = null;
			try {
				createAndSetNextMediaPlayer(mCurrentPath);
			} catch (Exception e) {
				Log.e(TAG, "error " + e.getMessage(), e);
			}
		}
	}
}
