/*
 * Lets Parse show a push only while the app is not in the foreground, first cancelling every
 * notification this app has posted so the new one replaces them; pushes arriving in the foreground
 * are dropped without display.
 */
package net.lanlemex.viewer.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import net.lanlemex.viewer.utils.AppUtils;

public class ParsePushBroadcastReceiverCustom extends ParsePushBroadcastReceiver {

    public static final int PUSH_NOTIFICATION_ID = 1;

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        if (!AppUtils.isApplicationInForeground(context)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            super.onPushReceive(context, intent);
        }
    }
}
