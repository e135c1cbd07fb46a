/*
 * A full-screen base activity that hides the window title, reports start and stop to analytics,
 * and closes itself when the app sends a local ACTION_FINISH_ACTIVITY broadcast. onCreate
 * registers the receiver with LocalBroadcastManager and onDestroy unregisters it, so it listens
 * only while the activity exists. Because the broadcast is local, any screen in the app can close
 * every open subclass at once.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import net.lanlemex.viewer.LanlemexAnalytics;

public class BaseFullScreenActivity extends FragmentActivity {

	private BaseFullScreenReceiver baseFullScreenReceiver;

	public static final String ACTION_FINISH_ACTIVITY = "action_finish_activity";

	@SuppressLint("AppCompatMethod")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal has to happen before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		baseFullScreenReceiver = new BaseFullScreenReceiver();

		IntentFilter iFilter = new IntentFilter(ACTION_FINISH_ACTIVITY);
		LocalBroadcastManager.getInstance(this).registerReceiver(baseFullScreenReceiver, iFilter);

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
	protected void onDestroy() {
		super.onDestroy();

		// The null check pairs with the registration in onCreate and skips unregistering if no
		// receiver was created.
		if (baseFullScreenReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(baseFullScreenReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private class BaseFullScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action; the check also rejects a null
			// intent or action.
			if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_FINISH_ACTIVITY))
				finish();
		}
	}

}
