package net.lanlemex.viewer.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.LanlemexService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Test side of the reader: a sample journal of channel 101 as the server lists it, stored, its
 * archive in place as a finished download leaves it and unpacked by the app's own unpacking; then
 * opened as the list opens it. The device is offline, so nothing reaches out to a server.
 */
public final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    /** The journals of channel 101 as the server lists them (newest first), stored in the database. */
    public static List<Journal> listedJournals(String... archives) throws Exception {
        SampleData.resetSingletons();
        // what the first screen's CalculationLinearLayout stores: the screen size
        DisplayMetrics metrics = MagazineApplication.getInstance().getResources().getDisplayMetrics();
        Settings.setDeviceWidthPortrait(Math.min(metrics.widthPixels, metrics.heightPixels));
        Settings.setDeviceHeightPortrait(Math.max(metrics.widthPixels, metrics.heightPixels));
        Settings.setDeviceWidthLandscape(Math.max(metrics.widthPixels, metrics.heightPixels));
        Settings.setDeviceHeightLandscape(Math.min(metrics.widthPixels, metrics.heightPixels));
        // a device with OpenGL ES 2, as maps need
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) MagazineApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        ConnectivityManager connectivity = (ConnectivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        JsonArray map = new JsonArray();
        for (String archive : archives) {
            JsonObject entry = JsonParser.parseString(SampleData.journalJson("101/" + archive)).getAsJsonObject();
            entry.addProperty("url", "http://api.digimag.example/docs/101/" + archive + ".zip");
            entry.addProperty("preview_image_url", "http://api.digimag.example/previews/101/" + archive + ".png");
            entry.addProperty("filesize", 100000);
            map.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("map", map);
        return new LanlemexDBService().addJournalsAndSetId(MagazineListParser.parse(reply.toString(), "").getMap());
    }

    /** Puts the archive where the download leaves it and lets the app unpack it (status 5). */
    public static Journal unpack(Journal journal) throws Exception {
        String archive = journal.getArchiveName().replace(".zip", "");
        File archives = new File(FileManager.getInstance().getArchivesDirectory());
        archives.mkdirs();
        SampleData.zip(SampleData.journal("101/" + archive), new File(archives, journal.getArchiveName()));
        LanlemexService.downloadFinished(journal);
        long deadline = System.currentTimeMillis() + 30000;
        while (new LanlemexDBService().getJournalStatus(journal.getId()) != 5) {
            idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("journal not unpacked");
            }
            Thread.sleep(20);
        }
        for (Journal stored : new LanlemexDBService().getAllJournals()) {
            if (stored.getId() == journal.getId()) {
                return stored;
            }
        }
        throw new AssertionError("journal gone");
    }

    public static Journal downloadedJournal(String archive) throws Exception {
        return unpack(listedJournals(archive).get(0));
    }

    /** As downloadedJournal, then back online with the stub server running and channel 101 selected. */
    public static Journal downloadedJournalOnline(String archive) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Journal journal = downloadedJournal(archive);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        StubServer.ensureStarted();
        Settings.setSelectedRegionChannel(101);
        return journal;
    }

    /** The reader started with the intent the list builds, resumed and laid out. */
    public static ActivityController<ActivityDisplayJournal> openReader(Journal journal) {
        ActivityController<ActivityDisplayJournal> controller = Robolectric.buildActivity(ActivityDisplayJournal.class,
                ActivityDisplayJournal.initActivity(journal, null)).setup().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long (animations, delayed taps). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work, image loads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // the clock moves too: image loads hand their results on after a delay
            idleFor(100);
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A finger tap at window coordinates, as the window hands it to the views. */
    public static void tap(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(window, down, down + 50, MotionEvent.ACTION_UP, x, y);
        // list views click a little after the finger lifts, the pager confirms a single tap later
        idleFor(500);
    }

    /** A tap on the centre of a view. */
    public static void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        tap(view.getRootView(), location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    public static void doubleTap(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(window, down, down + 50, MotionEvent.ACTION_UP, x, y);
        touch(window, down + 150, down + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(window, down + 150, down + 200, MotionEvent.ACTION_UP, x, y);
        idleFor(1000);
    }

    /** A horizontal drag from fromX to toX in ten steps. */
    public static void swipe(View window, float fromX, float toX, float y) {
        drag(window, fromX, toX, y, 0);
    }

    /** As swipe, the finger then held still this long before it lifts: long enough, it flings nothing. */
    public static void drag(View window, float fromX, float toX, float y, long hold) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            touch(window, down, down + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        }
        touch(window, down, down + 200 + hold, MotionEvent.ACTION_MOVE, toX, y);
        touch(window, down, down + 220 + hold, MotionEvent.ACTION_UP, toX, y);
        idleFor(1000);
    }

    private static void touch(View window, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
