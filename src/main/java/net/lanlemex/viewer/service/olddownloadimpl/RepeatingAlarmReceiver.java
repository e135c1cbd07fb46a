/*
 * Sets and cancels a one-shot wakeup alarm. When the alarm goes off, its broadcast comes back to
 * this receiver, which starts DownloadService to retry the queued download. startAlarm and
 * stopAlarm build matching PendingIntents, with the same request code and target, so stopAlarm
 * cancels what startAlarm set and a new startAlarm replaces a pending alarm.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.lanlemex.viewer.utils.Log;

public class RepeatingAlarmReceiver extends BroadcastReceiver {

  /**
   * A fixed request code is what makes every PendingIntent built here match.
   */
  private static final int REQUEST_CODE = 0;
  /**
   * Delay in milliseconds.
   */
  private static final int DEFAULT_DELAY = 5000;

  @Override public void onReceive(Context context, Intent intent) {
    Log.d("Download Receiver start");

    Intent serviceIntent = new Intent(context, DownloadService.class);
    context.startService(serviceIntent);
  }

	public static void startAlarm(Context context, AlarmManager alarmManager) {
	    startAlarm(context, alarmManager, DEFAULT_DELAY);
	}
	
	public static void startAlarm(Context context, AlarmManager alarmManager, int delay) {
	    Log.d("Start Alarm");
	    // The delay is at least 50 ms: 10 becomes 50, and 5000 stays as it is.
	    delay = delay < 50 ? 50 : delay;
	    PendingIntent pendingIntent = getPendingIntent(context);
	    // Elapsed time since boot, counting sleep; the alarm wakes the device and fires once.
	    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
	                     pendingIntent);
	}
	
	 public static void stopAlarm(Context context, AlarmManager alarmManager) {
	    Log.d("Stop Alarm");
	    PendingIntent pendingIntent = getPendingIntent(context);
	    alarmManager.cancel(pendingIntent);
	  }
	 
	 private static PendingIntent getPendingIntent(Context context) {
		    Intent alarmReceiverIntent = build(context);
		    // With flags 0, each call for the same target and request code gives a matching
		    // PendingIntent.
		    return PendingIntent.getBroadcast(context, REQUEST_CODE, alarmReceiverIntent, 0);
	}


  private static Intent build(Context context) {
    return new Intent(context, RepeatingAlarmReceiver.class);
  }
}
