/*
 * Shows a play button for one audio track and toggles playback through the player from
 * CustomMediaPlayer.getInstance(). The button's icon and the keep-screen-on flag change to match
 * the state that call returns. Icons come from the journal files when the audio names them,
 * otherwise from drawables. clear stops and releases the player and recycles both icon bitmaps.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.Log;

@SuppressLint("ViewConstructor")
public class MusicPlayerView extends PageElementView implements View.OnClickListener {

    private Button playButton;

    private CustomMediaPlayer player;

    private String audioPath;

    private Bitmap iconBitmap;

    private Bitmap iconStopBitmap;

    public MusicPlayerView(Context context, String journalPath, Audio audio) {
        super(context);
        ViewGroup viewLayout = (ViewGroup) layoutInflater.inflate(R.layout.music_player, this, false);
        playButton = (Button) viewLayout.findViewById(R.id.bTplay);

        loadIcons(journalPath, audio);

        audioPath = journalPath + audio.getAudioPath();
        player = CustomMediaPlayer.getInstance();

        playButton.setOnClickListener(this);
        addView(viewLayout);
    }


    /**
     * Custom icons load only when the audio names them; the play icon is shown at once, while the
     * stop icon is kept for updatePlayBtn.
     */
    private void loadIcons(String journalPath, Audio audio) {
        if (audio.hasImagePath()) {
            iconBitmap = FileManager.getInstance().getFromSDCard(journalPath + audio.getImagePath());
            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
        }
        if (audio.hasStopImagePath()) {
            iconStopBitmap = FileManager.getInstance().getFromSDCard(journalPath + audio.getStopImagePath());
        }
    }

    @Override
    public void onClick(View v) {
        // Default kept when changePlayState throws, so a failure shows the play icon and lets the
        // screen turn off.
        CustomMediaPlayer.MediaPlayerState state = CustomMediaPlayer.MediaPlayerState.STATE_NOT_STARTED;
        try {
            LanlemexAnalytics.interactiveAudio();
            state = player.changePlayState(audioPath);
        } catch (IllegalStateException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        }
        updatePlayBtn(state);
    }

    /**
     * Playing keeps the screen on and shows the stop icon or the platform pause drawable; every
     * other state turns that off and shows the play icon or the app's own play drawable.
     */
    private void updatePlayBtn(CustomMediaPlayer.MediaPlayerState state) {
        if (state == CustomMediaPlayer.MediaPlayerState.STATE_PLAYING) {
            setKeepScreenOn(true);
            if (iconStopBitmap == null) {
                playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            } else {
                playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconStopBitmap));
            }
        } else {
            setKeepScreenOn(false);
            if (iconBitmap == null) {
                playButton.setBackgroundResource(R.drawable.ic_media_play);
            } else {
                playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
            }
        }
    }

    @Override
    public void clear() {
        try {
            // Only IllegalStateException is caught, and the icon cleanup below still runs after
            // one.
            player.stop();
            player.release();
        } catch (IllegalStateException e) {
            Log.e(e);
        }
        // The background is detached before the bitmaps are recycled, so the button never draws a
        // recycled bitmap.
        playButton.setBackgroundDrawable(null);
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
        if (iconStopBitmap != null) {
            iconStopBitmap.recycle();
            iconStopBitmap = null;
        }
    }
}
