package net.lanlemex.viewer.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadService;
import net.lanlemex.viewer.settings.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import stubserver.StubServer;

/**
 * Test side of the network jobs: starts the stub server, resets the app's singletons, waits for
 * background work, and plays the system DownloadManager's part.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    /** Fresh singletons, the stub server running, region "Moscow" (channel 101) selected. */
    public static void setUp() throws Exception {
        StubServer.ensureStarted();
        SampleData.resetSingletons();
        Settings.setSelectedRegionChannel(101);
    }

    /** Runs the main looper until the condition holds (background threads do the work). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " " + StubServer.REQUESTS);
            }
            Thread.sleep(20);
        }
    }

    /** The list as LanlemexService gives it to the screen. */
    public static ServerDataJournal fetchJournals() throws Exception {
        final ServerDataJournal[] result = new ServerDataJournal[1];
        final boolean[] done = new boolean[1];
        LanlemexService.getInstance().getJournalsFromServer(new Callback() {
            @Override
            public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournal) {
                result[0] = serverDataJournal;
                done[0] = true;
            }
        });
        waitFor("journal list", () -> done[0]);
        return result[0];
    }

    public static Journal find(List<Journal> journals, String archiveName) {
        for (Journal journal : journals) {
            if (archiveName.equals(journal.getArchiveName())) {
                return journal;
            }
        }
        throw new AssertionError(archiveName + " not in " + journals);
    }

    /**
     * Android's DownloadManager part for request {@code id}: fetch the URL from the stub server into
     * the destination, mark it successful and broadcast ACTION_DOWNLOAD_COMPLETE.
     */
    public static void completeDownload(long id) throws Exception {
        Context context = MagazineApplication.getInstance();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloadManager).getRequest(id));
        // a public-directory destination lies under external storage
        String path = request.getDestination().getPath();
        String storage = Environment.getExternalStorageDirectory().getPath();
        File destination = new File(path.startsWith(storage) ? path : storage + path);
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setBytesSoFar(destination.length());
        request.setTotalSize(destination.length());
        endDownload(id, DownloadManager.STATUS_SUCCESSFUL);
    }

    /** Android's DownloadManager ending request {@code id} with {@code status}. */
    public static void endDownload(long id, int status) {
        Context context = MagazineApplication.getInstance();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloadManager).getRequest(id))).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** AsyncTasks run one after another; this waits for those queued so far. */
    public static void waitForSerialAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /**
     * Runs the DownloadService starts the app asked for (the old downloader), one intent each as
     * Android does (a queued banner takes one), passing over other services' starts.
     */
    public static void runStartedDownloadService() {
        ServiceController<DownloadService> service = null;
        Intent started;
        for (int startId = 1; (started = shadowOf(MagazineApplication.getInstance()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                service = service == null ? Robolectric.buildService(DownloadService.class, started).create() : service.withIntent(started);
                service.startCommand(0, startId++);
            }
        }
        assertNotNull("no DownloadService started", service);
    }

    /** Callback whose unexpected calls fail the test. */
    public static class Callback implements LanlemexServiceCallback {
        @Override
        public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournal) {
            fail("unexpected journal list");
        }

        @Override
        public void onNetworkJournalsLoadingFailed(Error error) {
            fail("unexpected failure " + error);
        }

        @Override
        public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
            fail("unexpected banner");
        }
    }
}
