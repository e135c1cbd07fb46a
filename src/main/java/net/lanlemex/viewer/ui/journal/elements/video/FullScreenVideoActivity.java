/*
 * Full-screen host for one video. It reads the playback setup that VideoPlayerView packs into the
 * launching intent, builds a VideoPlayerFullScreenView from it and makes that view the whole
 * content. On a fresh start it either plays at once or shows the paused frame at the handed-over
 * position. On recreation the view restores its own position from the saved bundle. When the
 * activity is destroyed it notifies FullScreenObservable.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenVideoActivity extends BaseFullScreenActivity {

	public static final String EXTRA_VIDEO_POSITION = "EXTRA_VIDEO_POSITION";
	public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
	public static final String EXTRA_STOPPED_VIDEO_PATH = "EXTRA_STOPPED_VIDEO_PATH";
	public static final String EXTRA_START_PLAYING = "EXTRA_START_PLAYING";
	public static final String EXTRA_SHOW_START_BUTTON = "EXTRA_ORIENTATION";
	public static final String EXTRA_SHOW_START_BUTTON_INTERNAL = "EXTRA_SHOW_START_BUTTON_INTERNAL";
	public static final String EXTRA_USE_THUMBNAIL = "EXTRA_USE_THUMBNAIL";
	public static final String EXTRA_STRETCH_INFO = "EXTRA_STRETCH_INFO";
	public static final String EXTRA_VIDEO_OBJECT_ID = "EXTRA_VIDEO_OBJECT_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to position 0, false for the flags and, for the object id
		// below, -1.
		final int videoPosition = intent.getIntExtra(EXTRA_VIDEO_POSITION, 0);
		final String videoFullPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
		final boolean startPlaying = intent.getBooleanExtra(EXTRA_START_PLAYING, false);
		final String stoppedVideoPath = intent.getStringExtra(EXTRA_STOPPED_VIDEO_PATH);
		final boolean isShowFrame = intent.getBooleanExtra(EXTRA_USE_THUMBNAIL, false);
		final boolean isShowStartButtonInternalVideoView = intent.getBooleanExtra(EXTRA_SHOW_START_BUTTON_INTERNAL, false);
		final boolean isShowStartButton = intent.getBooleanExtra(EXTRA_SHOW_START_BUTTON, false);
		final VideoStretchInfo videoStretchInfo = (VideoStretchInfo) intent.getSerializableExtra(EXTRA_STRETCH_INFO);
		final long videoObjectId = intent.getLongExtra(EXTRA_VIDEO_OBJECT_ID, -1);
		VideoPlayerFullScreenView videoPlayerFullScreenView = new VideoPlayerFullScreenView(this, videoFullPath,
				videoPosition, isShowFrame, stoppedVideoPath, isShowStartButtonInternalVideoView, isShowStartButton,
				videoStretchInfo, savedInstanceState, videoObjectId);
		setContentView(videoPlayerFullScreenView);
		// Only a first creation starts or primes playback. On recreation the base view constructor
		// has already resumed from the saved position when that position was non-zero.
		if (savedInstanceState == null) {
			if (startPlaying) {
				videoPlayerFullScreenView.resumeVideo(true);
			} else {
				// Starting and at once pausing makes the video view show the frame at the
				// handed-over position instead of staying blank. It does this without recording a
				// new position.
				videoPlayerFullScreenView.resumeVideo(false);
				videoPlayerFullScreenView.pauseVideoForGettingPauseImage();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FullScreenObservable.getInstance().notifyActivityClosed();
	}
}
