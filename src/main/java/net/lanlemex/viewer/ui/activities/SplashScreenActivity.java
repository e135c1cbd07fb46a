/*
 * Shows the splash layout for a fixed delay, then either shows a dialog through the fragment
 * manager or starts the journals list screen and closes itself. A one-shot countdown created in
 * onCreate carries the delay. It is started on each resume and cancelled on pause or Back, so the
 * next screen appears only after the activity has stayed in front for the whole delay. Analytics
 * calls in onStart and onStop bracket the time the screen is visible.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.dialogs.AppsFlyerDialogFragment;
import net.lanlemex.viewer.utils.IntentUtils;
import net.lanlemex.viewer.utils.Log;

public class SplashScreenActivity extends SherlockFragmentActivity {

    /**
     * Delay in milliseconds, used as both the total time and the tick interval of the timer.
     */
    private final static int SPLASH_SCREEN_DELAY = 1500;

    private CountDownTimer splashScreenTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Log.setApplicationContext(getApplicationContext());
        splashScreenTimer = new SplashScreenTimer(SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because pause cancels the timer, each resume restarts the full 1500 ms wait rather than
        // continuing the remainder.
        splashScreenTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped while the screen is hidden or recreated, so the journals list is opened only
        // from the screen in front.
        splashScreenTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels here too, so a pending finish cannot open the next screen after the user has
        // left the splash.
        splashScreenTimer.cancel();
    }

    public class SplashScreenTimer extends CountDownTimer {

        public SplashScreenTimer(long displayTime) {
            // The interval equals the total time, so ticks carry no work and only onFinish
            // matters.
            super(displayTime, displayTime);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The dialog path needs the settings to report the dialog as not yet accepted; the
            // other path finishes this activity after starting the list, so Back does not return
            // to the splash.
            if (!"".isEmpty() && !Settings.isAppsFlyerDialogAccepted()) {
                FragmentTransaction ft = SplashScreenActivity.this.getSupportFragmentManager().beginTransaction();
                new AppsFlyerDialogFragment().show(ft, null);
            } else {
                SplashScreenActivity.this.startActivity(IntentUtils.getJournalsListActivityIntent(SplashScreenActivity.this));
                SplashScreenActivity.this.finish();
            }

        }

    }
}
