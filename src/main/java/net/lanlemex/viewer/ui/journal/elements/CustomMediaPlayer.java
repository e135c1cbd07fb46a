/*
 * A process-wide single audio player built on one MediaPlayer and a state field that mirrors what
 * it is doing. setup prepares a file only when its path differs from the last one that prepared,
 * so repeated calls with the same path keep position and state. changePlayState toggles between
 * play and pause, and its path overload sets up first, so one call can switch files and start
 * playing. stop stops and at once prepares again, leaving the player ready to start.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.media.MediaPlayer;

import java.io.IOException;

import net.lanlemex.viewer.utils.Log;

public class CustomMediaPlayer {
	private static CustomMediaPlayer instance;
	private MediaPlayer mediaPlayer;
	/**
	 * Null until the first setup or play, so code that compares states must allow for null.
	 */
	private MediaPlayerState state;
	private String path;

	public static CustomMediaPlayer getInstance() {
		if (instance == null) {
			synchronized (CustomMediaPlayer.class) {
				if (instance == null) instance = new CustomMediaPlayer();
			}
		}
		return instance;
	}

	public enum MediaPlayerState {
		STATE_ERROR, STATE_NOT_STARTED, STATE_PLAYING, STATE_PAUSING
	}

	private CustomMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	public void play() throws IllegalStateException, IOException {
		Log.v("Play");
		if (state == MediaPlayerState.STATE_ERROR) setup(path);
		mediaPlayer.start();
		state = MediaPlayerState.STATE_PLAYING;
	}

	public void pause() {
		Log.v("Pause");
		mediaPlayer.pause();
		state = MediaPlayerState.STATE_PAUSING;
	}

	public void stop() {
		Log.v("Stop");
		if (state == MediaPlayerState.STATE_PAUSING || state == MediaPlayerState.STATE_PLAYING) {
			mediaPlayer.stop();
			// Prepares again, before returning, so play() can start after stop without a new setup.
			try {
				mediaPlayer.prepare();
				state = MediaPlayerState.STATE_NOT_STARTED;
			} catch (IOException e) {
				state = MediaPlayerState.STATE_ERROR;
			}
		}
	}

	public void setup(String path) throws IllegalStateException, IOException {
		if (!path.equals(this.path)) {
			Log.v("Setup");
			// MediaPlayer.stop is called only in the playing or paused states; in other states it
			// is skipped.
			if (state == MediaPlayerState.STATE_PAUSING || state == MediaPlayerState.STATE_PLAYING)
				mediaPlayer.stop();
			// Reset puts the player back in the idle state, the only state that accepts
			// setDataSource.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// Synchronous prepare blocks the calling thread until the source is ready. The path is
			// kept only once it is prepared, so a failed setup is tried again.
			mediaPlayer.prepare();
			this.path = path;
			state = MediaPlayerState.STATE_NOT_STARTED;
		}
	}

	public void release() {
		Log.d("Release");
	}

	/**
	 * Any state other than playing, including null, not started, paused or error, leads to play();
	 * only playing leads to pause. The returned state lets the caller update its play or pause
	 * icon.
	 */
	public MediaPlayerState changePlayState() throws IllegalStateException, IOException {
		if (state != MediaPlayerState.STATE_PLAYING)
			play();
		else
			pause();
		return state;
	}

	/**
	 * With the same path this only toggles; with a new path, setup leaves the state NOT_STARTED,
	 * so the toggle starts the new file.
	 */
	public MediaPlayerState changePlayState(String path) throws IllegalStateException, IOException {
		setup(path);
		return changePlayState();
	}
}
