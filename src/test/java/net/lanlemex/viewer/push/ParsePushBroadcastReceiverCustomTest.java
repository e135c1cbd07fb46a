/*
 * Checks how the app's push receiver reacts to the importance the system reports for the app's
 * process. setAppImportance fakes the running-process list, and deliverPush sends the Parse
 * RECEIVE broadcast and then runs the main looper. A push arriving in the foreground posts
 * nothing. One arriving in the background replaces earlier notifications with a single
 * notification built from the push's alert and title.
 */
package net.lanlemex.viewer.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParsePushBroadcastReceiver;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ParsePushBroadcastReceiverCustomTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPushInTheBackgroundReplacesTheNotificationsInTheForegroundNoneIsPosted() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(notificationManager);
        // An earlier notification, id 7, shows what a push does to notifications already posted.
        notificationManager.notify(7, new Notification());

        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        deliverPush("{\"alert\":\"Foreground issue\"}");
        // Dropped: nothing posted, and the earlier notification is left alone.
        assertEquals(1, notifications.size());

        // Cached importance counts as background, so this push is shown.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliverPush("{\"alert\":\"New issue\",\"title\":\"Magazine\"}");
        List<Notification> shown = notifications.getAllNotifications();
        // Only one notification remains: the earlier id 7 has been replaced by the push's.
        assertEquals(1, shown.size());
        assertEquals("New issue", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Magazine", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Sets this app's process as the system reports it in the running app processes. */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The process name must equal the package name for the entry to be taken as this app's
        // process.
        process.processName = context.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Delivers a push as Parse's push router does: a RECEIVE broadcast to the app's own package. */
    private void deliverPush(String data) {
        // setPackage limits the broadcast to this app's receivers; the push JSON travels under
        // KEY_PUSH_DATA.
        context.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data));
        // Broadcasts are delivered on the main looper, so it is idled before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
