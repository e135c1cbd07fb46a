/*
 * Inline player for a journal video element, built from a Video model and a page folder path.
 * After the still image loads, it applies the element's settings: start buttons, hiding the player
 * when there is no image, full-screen-only mode, auto play and repeat count. It hands playback to
 * FullScreenVideoActivity with the current position and display flags. It stops itself when
 * notified that the activity has closed.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Video;

@SuppressLint("ViewConstructor")
public class VideoPlayerView extends VideoPlayerBaseView implements IFullScreenObserver {

	private FrameLayout layoutMain;
	private boolean fullScreenParam = false;
	/**
	 * Number of plays still allowed, including the current one; onCompletion counts it down.
	 */
	private int repeatCount = 1;
	private boolean stopRepeating = false;
	/**
	 * True when no still image was loaded. The paused and stopped states then hide the main
	 * layout.
	 */
	private boolean invisible = false;
	private String videoFullPath;
	private Video video;

	public VideoPlayerView(Context context, String pageFolderPath, Video video, Bundle savedInstanceState) {
		super(context, video.isShowVideoFrame(), pageFolderPath + video.getVideoPath(), pageFolderPath
				+ video.getImagePath(), savedInstanceState, video.getObjectId());
		this.videoFullPath = pageFolderPath + video.getVideoPath();
		this.video = video;
		videoView.setStretch(true);
	}

	@Override
	void initializeSpecificViews(ViewGroup viewLayout) {
		viewLayout.setOnClickListener(this);
		layoutMain = (FrameLayout) viewLayout.findViewById(R.id.video_player_layout_main);
		buttonFullScreen.setBackgroundResource(R.drawable.video_view_button_full_screen_background);
	}

	@Override
	protected void initSpecificParams() {
		isShowStartButtonInternalVideoView = video.isShowStartButton();
		if (isShowStartButtonInternalVideoView) {
			buttonPlayOverInternalVideoView.setVisibility(VISIBLE);
		}
		// Without a still image, the player area stays hidden until playback starts. The start
		// button is also moved from the internal overlay to the outer overlay.
		if (bitmapVideoFrame == null) {
			invisible = true;
			layoutMain.setVisibility(View.GONE);
			if (isShowStartButtonInternalVideoView) {
				isShowStartButton = true;
				buttonPlayOver.setVisibility(VISIBLE);
				isShowStartButtonInternalVideoView = false;
				buttonPlayOverInternalVideoView.setVisibility(View.GONE);
			}
		}
		fullScreenParam = video.isFullScreen();
		if (fullScreenParam) {
			layoutMain.setOnClickListener(this);
		}
		if (video.isAutoPlay()) {
			resumeVideo(true);
		}
		repeatCount = video.getRepeatCount();
	}

	@Override
	void onViewClicked(int id) {
		switch (id) {
			case R.id.video_player_layout_parent:
			case R.id.video_player_layout_main:
				resumeVideo(false);
				break;
		}
	}

	@Override
	void onFullScreenButtonClicked() {
		if (videoView.isPlaying()) {
			startFullScreenAndStartPlaying();
		} else {
			startFullScreen();
		}
	}

	@Override
	public void resumeVideo(boolean isAutoPlay) {
		// When the element is full-screen only, every start becomes a launch of the full-screen
		// activity. This covers taps, auto play and repeats.
		if (this.fullScreenParam) {
			startFullScreenAndStartPlaying();
		} else {
			super.resumeVideo(isAutoPlay);
		}
	}

	@Override
	protected void pauseVideo() {
		// Any pause, whether by the user or before a full-screen launch, ends the remaining
		// repeats.
		stopRepeating = true;
		super.pauseVideo();
	}

	private void startFullScreenAndStartPlaying() {
		startFullScreenActivity(true);
	}

	private void startFullScreen() {
		startFullScreenActivity(false);
	}

	private void startFullScreenActivity(boolean startPlaying) {
		// Observers are cleared before this view is added. onActivityClosed below answers the
		// close notification.
		FullScreenObservable.getInstance().clearObservers();
		FullScreenObservable.getInstance().addObserver(this);
		stopRepeating = true;
		// Pausing first stops inline playback before the position is read below.
		pauseVideo();

		Context context = getContext();
		Intent intent = new Intent(context, FullScreenVideoActivity.class);
		int position = videoView.getCurrentPosition();
		intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_POSITION, position);
		intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_PATH, videoFullPath);
		intent.putExtra(FullScreenVideoActivity.EXTRA_START_PLAYING, startPlaying);
		// Only one still-image source is passed: either the thumbnail flag or the image path
		// recorded by LoadImageTask, which may be null.
		if (fullScreenUseThumbnail) {
			intent.putExtra(FullScreenVideoActivity.EXTRA_USE_THUMBNAIL, true);
		} else {
			intent.putExtra(FullScreenVideoActivity.EXTRA_STOPPED_VIDEO_PATH, fullScreenStoppedVideoPath);
		}
		intent.putExtra(FullScreenVideoActivity.EXTRA_SHOW_START_BUTTON_INTERNAL, isShowStartButtonInternalVideoView);
		intent.putExtra(FullScreenVideoActivity.EXTRA_SHOW_START_BUTTON, isShowStartButton);
		// Null when the video has not been prepared yet; the full-screen view then does not
		// stretch.
		intent.putExtra(FullScreenVideoActivity.EXTRA_STRETCH_INFO, getVideoStretchInfo());
		intent.putExtra(FullScreenVideoActivity.EXTRA_VIDEO_OBJECT_ID, videoObjectId);
		context.startActivity(intent);
	}

	@Override
	protected void setPlayingState() {
		super.setPlayingState();
		// Shown even when the element had no still image; the paused and stopped states hide it
		// again.
		layoutMain.setVisibility(VISIBLE);
	}

	@Override
	protected void setPausedState() {
		super.setPausedState();
		if (invisible) {
			layoutMain.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setStoppedState() {
		super.setStoppedState();
		if (invisible) {
			layoutMain.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);

		// For example, with a repeat count of 3, the first two completions count down to 2 and
		// then 1 and restart from videoPosition, and the third completion stops. A pause at any
		// time sets stopRepeating and ends the cycle.
		if (repeatCount == 1 || stopRepeating) {
			setStoppedState();
		} else {
			repeatCount--;
			resumeVideo(true);
		}
	}

	@Override
	public void onActivityClosed() {
		// Stopping resets the position to 0 and shows the still image, so the next inline start
		// plays from the beginning.
		stopVideo();
	}
}
