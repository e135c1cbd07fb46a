/*
 * Robolectric tests of the app's Log. One checks that Log.a posts a notification whose content
 * intent is an immutable PendingIntent. The other checks what is logged when Log.d is called from
 * a class compiled and loaded at run time by a separate URLClassLoader: the message, and a single
 * ClassNotFoundException for the caller's class.
 */
package net.lanlemex.viewer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void alertNotificationOpensAnIntentNobodyCanFillIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before Log.a, because the test reads the notification back from this same context's
        // notification manager.
        Log.setApplicationContext(context);
        Log.a("note");
        Notification alert = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // isImmutable holds only when the PendingIntent was made with FLAG_IMMUTABLE, so its
        // intent can't be filled in by whoever receives it.
        assertTrue(shadowOf(alert.contentIntent).isImmutable());
    }

    /**
     * A caller from a class loader of its own, as code loaded at run time is: its message is logged,
     * and the failed class lookup once, not again for each time logging it looks the caller up.
     */
    @Test
    public void callerThatLogsClassLoaderCannotFindIsLoggedOnce() throws Exception {
        File folder = Files.createTempDirectory("caller").toFile();
        File source = new File(folder, "Caller.java");
        Files.write(source.toPath(), ("public class Caller implements Runnable { public void run() {"
                + " net.lanlemex.viewer.utils.Log.d(\"hello\"); } }").getBytes(StandardCharsets.UTF_8));
        // Compiles Caller.java against target/classes, where the app's Log is looked for; 0 is
        // javac's success code, and with no -d the class file lands beside the source in the temp
        // folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", source.getPath()));
        // The parent is Log's own loader, so Caller links to the same Log class; Caller itself is
        // visible only through this child loader, so a lookup of Caller by name through Log's
        // loader cannot find it.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toURI().toURL()}, Log.class.getClassLoader())) {
            ((Runnable) loader.loadClass("Caller").getDeclaredConstructor().newInstance()).run();
        }
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only the entries from this call, whether they carry the message or name the
            // caller class.
            if (item.msg.contains("hello") || item.msg.contains("Caller")) {
                logged.add(item.msg);
            }
        }
        // Exactly two entries, in this order: the failed lookup once, then the message, logged
        // with a trailing space.
        assertEquals(Arrays.asList("java.lang.ClassNotFoundException: Caller", "hello "), logged);
    }
}
