/*
 * Full-screen variant of the player, built by FullScreenVideoActivity from intent values. It
 * decides stretching from the handed-over stretch info and the current device orientation. It also
 * applies the handed-over position and start-button flags, shows the button panel at once, and
 * returns to the still-image state when playback ends. Its full-screen button and double tap close
 * the screen through a local broadcast.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;
import net.lanlemex.viewer.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
class VideoPlayerFullScreenView extends VideoPlayerBaseView {

	public VideoPlayerFullScreenView(Context context, String videoFullPath, int videoPosition, boolean isShowFrame,
			String stoppedVideoPath, boolean isShowStartButtonInternalVideoView, boolean isShowStartButton,
			VideoStretchInfo videoStretchInfo, Bundle savedInstanceState, long videoObjectId) {
		super(context, isShowFrame, videoFullPath, stoppedVideoPath, savedInstanceState, videoObjectId);

		boolean stretchVideo = false;

		if (videoStretchInfo != null) {
			int orientation = DeviceUtils.getOrientation();

			// Any orientation other than portrait is treated as landscape. The video is stretched
			// only when its flag matches, so a 1920 by 1080 video shown in portrait stays
			// unstretched. With no stretch info it is never stretched.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				if (videoStretchInfo.isStretchLandscape()) {
					stretchVideo = true;
				}
			} else {
				if (videoStretchInfo.isStretchPortrait()) {
					stretchVideo = true;
				}
			}
		}
		videoView.setStretch(stretchVideo);

		// Assigned after the base constructor has run, so these values replace whatever the base
		// left in the fields.
		this.videoPosition = videoPosition;
		this.isShowStartButtonInternalVideoView = isShowStartButtonInternalVideoView;
		this.isShowStartButton = isShowStartButton;

		showButtonsPanelAndCloseAfterDelay(CLOSE_BUTTONS_DELAY);
	}

	@Override
	void initializeSpecificViews(ViewGroup viewLayout) {
		buttonFullScreen.setBackgroundResource(R.drawable.video_view_button_return_full_screen_background);
	}

	@Override
	protected void initSpecificParams() {

	}

	@Override
	void onViewClicked(int id) {

	}

	@Override
	void onFullScreenButtonClicked() {
		closeFullScreen();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		// Stopping resets the position to 0 and shows the still image, so the next start plays
		// from the beginning.
		stopVideo();
	}

	private void closeFullScreen() {
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BaseFullScreenActivity.ACTION_FINISH_ACTIVITY));
	}
}
