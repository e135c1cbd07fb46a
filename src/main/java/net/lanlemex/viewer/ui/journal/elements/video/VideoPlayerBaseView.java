/*
 * Shared core of the inline and full-screen video players. It inflates the player layout and wires
 * buttons and touch gestures to play, pause and full-screen actions. It keeps the button panel,
 * the overlay play buttons and a still image in step with the playing, paused or stopped state.
 * The playback position lives in videoPosition: pause stores it, stop resets it, resume seeks to
 * it, and it survives recreation through the saved bundle. A background task loads the still image
 * after construction and only then calls initSpecificParams, so subclass setup in that hook runs
 * after the constructor has returned.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.ui.customviews.VideoView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.StringUtilities;
import net.lanlemex.viewer.utils.VideoUtils;

abstract class VideoPlayerBaseView extends PageElementView implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {

	private static final int MSG_CLOSE_BUTTON = 1;
	private static final String BUNDLE_EXTRA_VIDEO_POSITION = "bundle_extra_video_position";
	/**
	 * Milliseconds the button panel stays up after it is shown, before the delayed message hides
	 * it.
	 */
	protected static final int CLOSE_BUTTONS_DELAY = 3000;

	private VideoPlayerBaseViewHandler handler;
	private GestureDetector gestureDetector;

	protected VideoView videoView;
	private LinearLayout layoutVideoView;
	private LinearLayout layoutButtons;
	protected ImageButton buttonPlayOver;
	protected ImageButton buttonPlayOverInternalVideoView;
	private ImageButton buttonPlay;
	private ImageButton buttonPause;
	protected ImageButton buttonFullScreen;

	protected Bitmap bitmapVideoFrame = null;
	protected int videoPosition = 0;
	protected boolean isShowStartButtonInternalVideoView = false;
	protected boolean isShowStartButton = false;
	protected boolean fullScreenUseThumbnail = false;
	protected String fullScreenStoppedVideoPath = null;
	protected long videoObjectId;
	protected int videoHeight;
	protected int videoWidth;
	/**
	 * Set by clear() so that a close message already queued no longer animates the panel.
	 */
	private boolean ignoreCloseButtons = false;

	public VideoPlayerBaseView(Context context, boolean isShowFrame, String videoFullPath,
			String videoStoppedFullPath, Bundle savedInstanceState, long videoObjectId) {
		super(context);
		this.videoObjectId = videoObjectId;
		// The views must exist before the path and listener are set. The handler must exist before
		// resumeVideo, because its panel timer uses it.
		init();
		videoView.setVideoPath(videoFullPath);
		videoView.setOnPreparedListener(this);
		handler = new VideoPlayerBaseViewHandler(this);
		if (savedInstanceState != null) {
			// The key carries the object id so several players saving into one bundle keep
			// separate positions. A value of 0 means nothing was saved, and then playback is not
			// resumed.
			videoPosition = savedInstanceState.getInt(BUNDLE_EXTRA_VIDEO_POSITION + videoObjectId, 0);
			if (videoPosition != 0) {
				resumeVideo(true);
			}
		}
		// LoadImageTask reads these arguments by index: the show-frame flag, the video path, then
		// the still image path.
		new LoadImageTask().execute(isShowFrame, videoFullPath, videoStoppedFullPath);
	}

	private void init() {
		initializeAndAddViews();
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
	}

	protected abstract void initSpecificParams();

	private void initializeAndAddViews() {
		FrameLayout viewLayout = (FrameLayout) layoutInflater.inflate(R.layout.video, this, false);
		layoutVideoView = (LinearLayout) viewLayout.findViewById(R.id.video_player_layout_video_view);
		layoutButtons = (LinearLayout) viewLayout.findViewById(R.id.video_player_layout_buttons);
		videoView = (VideoView) viewLayout.findViewById(R.id.video_player_view_video_view);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(this);
		buttonPlay = (ImageButton) viewLayout.findViewById(R.id.video_player_button_play);
		buttonPlay.setOnClickListener(this);
		buttonPause = (ImageButton) viewLayout.findViewById(R.id.video_player_button_pause);
		buttonPause.setOnClickListener(this);
		buttonFullScreen = (ImageButton) viewLayout.findViewById(R.id.video_player_button_fullscreen);
		buttonFullScreen.setOnClickListener(this);
		buttonPlayOver = (ImageButton) viewLayout.findViewById(R.id.video_player_button_over_play);
		buttonPlayOver.setOnClickListener(this);
		buttonPlayOverInternalVideoView = (ImageButton) viewLayout
				.findViewById(R.id.video_player_button_over_play_internal_video_view);
		buttonPlayOverInternalVideoView.setOnClickListener(this);
		initializeSpecificViews(viewLayout);
		addView(viewLayout);
	}

	@Override
	public void scaleInternalElements(Scale backgroundScale) {
		// size the overlay play button according to the background scale
		if (buttonPlayOverInternalVideoView != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonPlayOverInternalVideoView
					.getLayoutParams();

			// Both sides start from the same square dimension and are scaled per axis, so the
			// button can become non-square. For example, 60 px with scale x 1.5 and y 2 gives 90
			// by 120, with fractions truncated.
			int startW = getResources().getDimensionPixelSize(R.dimen.video_player_button_over_play_size);
			int startH = getResources().getDimensionPixelSize(R.dimen.video_player_button_over_play_size);
			int newW = (int) (startW * backgroundScale.x);
			int newH = (int) (startH * backgroundScale.y);
			layoutParams.width = newW;
			layoutParams.height = newH;
			buttonPlayOverInternalVideoView.setLayoutParams(layoutParams);
		}
	}

	abstract void initializeSpecificViews(ViewGroup viewLayout);

	@SuppressLint("HandlerLeak")
	private static class VideoPlayerBaseViewHandler extends Handler {

		/**
		 * Held weakly so a pending delayed message does not keep a detached view alive. If the
		 * view has been collected, the message is dropped.
		 */
		private final WeakReference<VideoPlayerBaseView> outer;

		VideoPlayerBaseViewHandler(VideoPlayerBaseView view) {
			outer = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerBaseView view = outer.get();
			if (view != null) {
				view.closeButtons();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_player_button_over_play:
			// All three play buttons count as a user start, so the screen is kept on. Other ids go
			// to the subclass through onViewClicked.
			case R.id.video_player_button_over_play_internal_video_view:
			case R.id.video_player_button_play:
				resumeVideo(false);
				break;
			case R.id.video_player_button_pause:
				pauseVideo();
				break;
			case R.id.video_player_button_fullscreen:
				onFullScreenButtonClicked();
				break;
			default:
				onViewClicked(v.getId());
				break;
		}
	}

	abstract void onViewClicked(int id);

	abstract void onFullScreenButtonClicked();

	public void resumeVideo(boolean isAutoPlay) {
		// Only a user-started playback keeps the screen on. Automatic starts, such as repeats,
		// leave the flag as it is.
		if (!isAutoPlay) {
			setKeepScreenOn(true);
		}
		// The panel is shown only when playing from the start, not when resuming from a stored
		// position.
		if (videoPosition == 0) {
			showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
		}
		LanlemexAnalytics.interactiveVideo();
		// Seeking first makes start continue from the stored position, or from the beginning after
		// stopVideo.
		videoView.seekTo(videoPosition);
		videoView.start();

		setPlayingState();
	}

	public void pauseVideoForGettingPauseImage() { // to get pause image only
		// (for full screen video view)
		setKeepScreenOn(false);
		// Unlike pauseVideo, this leaves videoPosition unchanged, so the position set by the
		// caller stays the resume point.
		videoView.pause();

		setPausedState();
	}

	protected void pauseVideo() { // common method (pause button, tap or
		// before opening full screen)
		setKeepScreenOn(false);
		videoView.pause();
		// Recorded so that the next resumeVideo seeks back here.
		videoPosition = videoView.getCurrentPosition();

		setPausedState();
	}

	protected void stopVideo() {
		setKeepScreenOn(false);
		// Reset so that the next resumeVideo plays from the beginning.
		videoPosition = 0;
		videoView.pause();

		setStoppedState();
	}

	protected void setPlayingState() {
		buttonPlay.setVisibility(View.GONE);
		buttonPause.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		buttonPlayOver.setVisibility(View.GONE);
		buttonPlayOverInternalVideoView.setVisibility(View.GONE);
		// Drops the still image so it does not show around the running video.
		layoutVideoView.setBackgroundDrawable(null);
	}

	protected void setPausedState() {
		buttonPlay.setVisibility(View.VISIBLE);
		buttonPause.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		// Overlay play buttons appear only if the matching flag was set. Nothing here hides them
		// otherwise.
		if (isShowStartButtonInternalVideoView) {
			buttonPlayOverInternalVideoView.setVisibility(View.VISIBLE);
		}
		if (isShowStartButton) {
			buttonPlayOver.setVisibility(View.VISIBLE);
		}
		layoutVideoView.setBackgroundDrawable(null);
	}

	protected void setStoppedState() {
		buttonPlay.setVisibility(View.VISIBLE);
		buttonPause.setVisibility(View.GONE);
		// INVISIBLE keeps the video view's space in the layout. Meanwhile the still image, if one
		// was loaded, shows as the layout background.
		videoView.setVisibility(View.INVISIBLE);

		if (isShowStartButtonInternalVideoView) {
			buttonPlayOverInternalVideoView.setVisibility(View.VISIBLE);
		}
		if (isShowStartButton) {
			buttonPlayOver.setVisibility(View.VISIBLE);
		}

		if (bitmapVideoFrame != null) {
			layoutVideoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapVideoFrame));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setKeepScreenOn(false);
	}

	private class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
		private static final int PARAM_SHOW_VIDEO_FRAME = 0;
		private static final int PARAM_VIDEO_PATH = 1;
		private static final int PARAM_IMAGE_FULL_PATH = 2;

		private boolean showVideoFrame;
		private String videoPath;
		private String imageFullPath;

		@Override
		protected Bitmap doInBackground(Object... params) {
			showVideoFrame = (Boolean) params[PARAM_SHOW_VIDEO_FRAME];
			videoPath = (String) params[PARAM_VIDEO_PATH];
			imageFullPath = (String) params[PARAM_IMAGE_FULL_PATH];
			Bitmap bitmap = null;

			// With the frame option set, no image is read. On API 8 and above a plain 100 by 100
			// black bitmap is returned, and fullScreenUseThumbnail is set so that VideoPlayerView
			// passes the thumbnail flag on. Below that API level the result stays null.
			if (showVideoFrame) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					fullScreenUseThumbnail = true;
					bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.BLACK);
				}
			} else if (!StringUtilities.isNullOrEmpty(imageFullPath)) {
				// Otherwise a non-empty image path is remembered for the full-screen player and
				// its bitmap is read from storage. With neither option, the result is null.
				fullScreenStoppedVideoPath = imageFullPath;
				bitmap = FileManager.getInstance().getFromSDCard(imageFullPath);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the UI thread. The bitmap, possibly null, becomes the stopped-state image,
			// and only then does the subclass hook run, so the hook can test bitmapVideoFrame.
			bitmapVideoFrame = bitmap;

			if (bitmapVideoFrame != null) {
				layoutVideoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapVideoFrame));
			}

			initSpecificParams();
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Every touch-down toggles the panel. If the panel is hidden, it is shown with a fresh
			// timer; if it is shown, it is hidden and the pending close is cancelled.
			if (layoutButtons.getVisibility() == View.GONE) {
				showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
			} else {
				handler.removeMessages(MSG_CLOSE_BUTTON);
				VideoUtils.goneViewWithBottomAnimation(layoutButtons);
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles playback, while a double tap goes to full screen
			// instead.
			if (videoView.isPlaying()) {
				pauseVideo();
			} else {
				resumeVideo(false);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			onFullScreenButtonClicked();
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the video view reach the gesture detector. Touches on any other id are
		// reported as consumed.
		boolean result = true;
		switch (v.getId()) {
			case R.id.video_player_view_video_view:
				result = gestureDetector.onTouchEvent(event);
				break;
		}
		return result;
	}

	protected void showButtonsPanelAndCloseAfterDelay(int delay) {
		VideoUtils.showTopAnimation(layoutButtons);
		// Removing the pending message restarts the timer. If the panel is shown at 0 ms and again
		// at 2000 ms, it hides at 5000 ms, not 3000.
		handler.removeMessages(MSG_CLOSE_BUTTON);
		handler.sendEmptyMessageDelayed(MSG_CLOSE_BUTTON, delay);
	}

	public void closeButtons() {
		if (!ignoreCloseButtons) {
            VideoUtils.goneViewWithBottomAnimation(layoutButtons);
		}
	}

	@Override
	public void clear() {
		// Set first so that a queued close message is ignored after clearing.
		ignoreCloseButtons = true;
		stopVideo();
		videoView.postInvalidate();
		// The background is dropped before recycling so no drawable keeps referring to the
		// recycled bitmap.
		layoutVideoView.setBackgroundDrawable(null);
		if (bitmapVideoFrame != null) {
			bitmapVideoFrame.recycle();
		}
		bitmapVideoFrame = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Stored for getVideoStretchInfo; both stay 0 until the player is prepared.
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();
	}

	protected VideoStretchInfo getVideoStretchInfo() {
		// Returns null until both sizes are known. Otherwise a width greater than the height marks
		// landscape, as with 1920 by 1080. Everything else, including a square 720 by 720, marks
		// portrait.
		if (videoHeight != 0 && videoWidth != 0) {
			VideoStretchInfo videoStretchInfo = new VideoStretchInfo();
			if (videoWidth > videoHeight) {
				videoStretchInfo.setStretchLandscape(true);
			} else {
				videoStretchInfo.setStretchPortrait(true);
			}
			return videoStretchInfo;
		}
		return null;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position 0 is not written, so a later restore finds the default 0 and does not resume.
        videoPosition = videoView.getCurrentPosition();
        if (videoPosition != 0) {
            outState.putInt(BUNDLE_EXTRA_VIDEO_POSITION + videoObjectId, videoPosition);
        }
        super.onSaveInstanceState(outState);
    }
}
