/*
 * Static logging facade over android.util.Log that tags each line with the calling class, method
 * and line number, found by walking the current stack trace. Every public level method leads into
 * println. println joins its arguments with spaces and writes them at the given priority when
 * logging is enabled. When that level asks for an alert, it also posts a system notification
 * through showAlert and sendNotification. The flags and the context are static and shared by all
 * callers, and they can be changed at any time.
 */
package net.lanlemex.viewer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import net.lanlemex.viewer.MagazineApplication;

public final class Log {
    private static final String WHITESPACE = " ";
    private static boolean loggingEnabled = true;
    /**
     * Context used for alert notifications; filled from the application instance on the first
     * alert if setApplicationContext was never called.
     */
    private static Context applicationContext = null;
    /**
     * Per-level alert flags, false until enabled; they only decide whether a level asks for an
     * alert, while alertsEnabled still gates every alert.
     */
    private static boolean verboseAlertEnabled;
    private static boolean debugAlertEnabled;
    private static boolean infoAlertEnabled;
    private static boolean warningAlertEnabled;
    private static boolean errorAlertEnabled;
    /**
     * Every alert is posted under this one id, so each new alert replaces the one before it.
     */
    private static final int DEBUG_NOTIFICATION_ID = -7;
    private static boolean alertsEnabled = true;

    public static boolean isEnabled() {
        return loggingEnabled;
    }

    public static void setEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void enableAlerts(boolean enabled) {
        alertsEnabled = enabled;
    }

    public static void enableVerboseAlert(boolean enableVerboseAlert) {
        verboseAlertEnabled = enableVerboseAlert;
    }

    public static void enableDebugAlert(boolean enableDebugAlert) {
        debugAlertEnabled = enableDebugAlert;
    }

    public static void enableInfoAlert(boolean enableInformationAlert) {
        infoAlertEnabled = enableInformationAlert;
    }

    public static void enableWarningAlert(boolean enableWarningAlert) {
        warningAlertEnabled = enableWarningAlert;
    }

    public static void enableErrorAlert(boolean enableErrorAlert) {
        errorAlertEnabled = enableErrorAlert;
    }

    public static void setApplicationContext(Context applicationContext) {
        Log.applicationContext = applicationContext;
    }

    /**
     * Posts the alert only when alertsEnabled is set; otherwise it just writes a verbose note that
     * alerts are off, and only while logging is enabled.
     */
    private static void showAlert(String location, String message) {
        if (alertsEnabled) {
            if (applicationContext == null) {
                applicationContext = MagazineApplication.getInstance();
            }

            // The message serves as both ticker and body, and the caller location becomes the
            // title.
            sendNotification(message, location, message, DEBUG_NOTIFICATION_ID, applicationContext);
        } else {
            if (loggingEnabled) {
                android.util.Log.v(Log.class.getSimpleName(), "Debug Toast messages are turned off.");
            }
        }
    }

    private static void sendNotification(CharSequence tickerText, CharSequence contentTitle, CharSequence contentText, int notificationId, Context context) {
        Intent notificationIntent = new Intent();
        // An empty intent gives a tap target that opens nothing; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with request code 0, and FLAG_IMMUTABLE keeps others from filling
        // it in.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel(false) keeps the notification after a tap; it stays until the next alert
        // replaces it or the user dismisses it.
        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.sym_action_email).setTicker(tickerText)
                .setAutoCancel(false).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Formatting and the stack walk happen only when logging is on, so disabled logging skips the
     * stack trace entirely.
     */
    private static void println(int priority, boolean alertEnabled, Object... messages) {
        if (loggingEnabled) {
            String message = formatMessage(messages);
            String location = getLocation();

            android.util.Log.println(priority, location, message);

            if (alertEnabled) {
                Log.showAlert(location, message);
            }
        }
    }

    private static void printException(int priority, boolean alertEnabled, Throwable tr) {
        String exceptionType = tr.getClass().getSimpleName();

        println(priority, alertEnabled, exceptionType, tr.getMessage());
        // The type name and message, where a null message prints as "null", go through println.
        // The full stack trace goes to standard error only for WARN and ERROR, and this step does
        // not check loggingEnabled.
        if (priority == android.util.Log.WARN || priority == android.util.Log.ERROR) {
            tr.printStackTrace();
        }
    }

    /**
     * Logs at INFO but always asks for an alert, whatever the per-level flags say; alertsEnabled
     * can still suppress it.
     */
    public static void a(Object... messages) {
        println(android.util.Log.INFO, true, messages);
    }

    public static void v(Object... messages) {
        println(android.util.Log.VERBOSE, verboseAlertEnabled, messages);
    }

    public static void d(Object... messages) {
        println(android.util.Log.DEBUG, debugAlertEnabled, messages);
    }

    public static void i(Object... messages) {

        println(android.util.Log.INFO, infoAlertEnabled, messages);
    }

    public static void w(Object... messages) {
        println(android.util.Log.WARN, warningAlertEnabled, messages);
    }

    public static void e(Object... messages) {
        println(android.util.Log.ERROR, errorAlertEnabled, messages);
    }

    public static void v(Throwable tr) {
        printException(android.util.Log.VERBOSE, verboseAlertEnabled, tr);
    }

    public static void d(Throwable tr) {
        printException(android.util.Log.DEBUG, debugAlertEnabled, tr);
    }

    public static void i(Throwable tr) {
        printException(android.util.Log.INFO, infoAlertEnabled, tr);
    }

    public static void w(Throwable tr) {
        printException(android.util.Log.WARN, warningAlertEnabled, tr);
    }

    public static void e(Throwable tr) {
        printException(android.util.Log.ERROR, errorAlertEnabled, tr);
    }

    /**
     * Each argument is turned into text with String.valueOf, so null becomes "null", and each is
     * followed by one space: ("Loaded", 3) gives "Loaded 3 " with a trailing space. No arguments
     * give an empty string.
     */
    private static String formatMessage(Object[] messages) {
        StringBuilder builder = new StringBuilder();

        for (Object object : messages) {
            String value = String.valueOf(object);
            builder.append(value);
            builder.append(WHITESPACE);
        }
        return builder.toString();
    }

    /**
     * Skips frames until the first one belonging to Log, then returns the first later frame
     * outside Log as "[Simple:method:line]", e.g. "[MainActivity:onCreate:42]". startsWith also
     * matches nested classes of Log. A frame whose class cannot be loaded is logged and skipped,
     * and "[]" means no caller frame was found.
     */
    private static String getLocation() {
        String className = Log.class.getName();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];
            try {
                String traceClassName = trace.getClassName();
                if (found) {
                    if (!traceClassName.startsWith(className)) {
                        Class<?> clazz = Class.forName(traceClassName);
                        return "[" + getClassSimpleName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]";
                    }
                } else if (traceClassName.startsWith(className)) {
                    found = true;
                    continue;
                }
            } catch (ClassNotFoundException e) {
                // Logged straight to android.util.Log: Log.e would re-enter getLocation and fail on
                // the same frame again.
                android.util.Log.e(Log.class.getSimpleName(), String.valueOf(e));
            }
        }

        return "[]";
    }

    /**
     * Uses the same stack walk as getLocation, but appends every frame after Log's own, one per
     * line. It writes the result at DEBUG under the tag "Trace" without checking loggingEnabled.
     */
    public static void trace() {
        String className = Log.class.getName();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];
            try {
                String traceClassName = trace.getClassName();
                if (found) {
                    if (!traceClassName.startsWith(className)) {
                        Class<?> clazz = Class.forName(traceClassName);
                        builder.append(clazz.getName() + "." + trace.getMethodName() + " (" + getClassSimpleName(clazz) + ":" + trace.getLineNumber() + ")\n");
                    }
                } else if (traceClassName.startsWith(className)) {
                    found = true;
                    continue;
                }

            } catch (ClassNotFoundException e) {
                Log.e(e);
            }
        }
        android.util.Log.println(android.util.Log.DEBUG, "Trace", builder.toString());
    }

    /**
     * Anonymous classes have an empty simple name, so this climbs enclosing classes until one has
     * a name, returning an empty string when none does.
     */
    private static String getClassSimpleName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }
            return getClassSimpleName(clazz.getEnclosingClass());
        }
        return "";

    }
}
