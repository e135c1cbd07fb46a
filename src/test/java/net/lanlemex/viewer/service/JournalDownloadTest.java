/*
 * Checks the journal download flow of LanlemexService on the stub server. Statuses arrive both in
 * the database and as local broadcasts, which setUp records in order. Up to API 28 the system
 * DownloadManager is used, and the test plays its part through ServerTestSupport. Otherwise the
 * app's own DownloadService runs, with a retry alarm when a transfer ends early. Cancel, delete
 * and clear-all are covered too.
 */
package net.lanlemex.viewer.service;

import static net.lanlemex.viewer.service.ServerTestSupport.fetchJournals;
import static net.lanlemex.viewer.service.ServerTestSupport.find;
import static net.lanlemex.viewer.service.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JournalDownloadTest {

    /**
     * Every status broadcast, in the order received; the receiver that fills it is registered in
     * setUp.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private LanlemexDBService db;

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.setUp();
        db = new LanlemexDBService();
        LocalBroadcastManager.getInstance(MagazineApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(DownloadStatusUpdateIntent.getStatus(intent));
            }
        }, DownloadStatusUpdateIntent.filter());
    }

    private ShadowDownloadManager systemDownloads() {
        return shadowOf((DownloadManager) MagazineApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Polls ids 0 to 19 for the lowest request not yet marked successful. A request finished
     * earlier by completeDownload is therefore skipped when a second journal downloads. waitFor
     * fails on timeout, so -1 is never returned.
     */
    private long enqueuedId() throws Exception {
        final long[] id = {-1};
        waitFor("enqueued download", () -> {
            for (long i = 0; i < 20 && id[0] < 0; i++) {
                DownloadManager.Request request = systemDownloads().getRequest(i);
                if (request != null && ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request))
                        .getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                    id[0] = i;
                }
            }
            return id[0] >= 0;
        });
        return id[0];
    }

    /**
     * Waits until the database holds the status and a broadcast of it has been received, so checks
     * made afterwards see both.
     */
    private void waitForStatus(final Journal journal, final int status) throws Exception {
        waitFor("status " + status, () -> db.getJournalStatus(journal.getId()) == status
                && statuses.contains(status));
    }

    /**
     * Up to API 28 Android's DownloadManager takes the app's download folder (from API 29 on the
     * app falls back to its own downloader, see below).
     */
    private static void startOnApi28(Journal journal) {
        // SDK_INT is forced to 28 only for the start call and restored in finally, so a failing
        // start does not leave the faked version for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            LanlemexService.getInstance().startJournalDownload(journal);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private Journal downloadWithSystemDownloadManager(String archiveName) throws Exception {
        Journal journal = find(fetchJournals().getMap(), archiveName);
        startOnApi28(journal);
        ServerTestSupport.completeDownload(enqueuedId());
        waitForStatus(journal, Journal.STATUS_UNZIPPED);
        return journal;
    }

    @Test
    public void journalIsDownloadedUnpackedAndMadeReady() throws Exception {
        Journal journal = downloadWithSystemDownloadManager("summer_guide.zip");

        // The first broadcast is STATUS_STARTING_DOWNLOAD, STATUS_DOWNLOADED comes before
        // STATUS_UNZIPPED, and unpacking was reported in between.
        assertEquals(Journal.STATUS_STARTING_DOWNLOAD, (int) statuses.get(0));
        assertTrue(statuses.indexOf((int) Journal.STATUS_DOWNLOADED) < statuses.indexOf((int) Journal.STATUS_UNZIPPED));
        assertTrue(statuses.contains((int) Journal.STATUS_UNZIPPING));
        // Progress ends at ProgressHelper.DONE once the journal is ready.
        assertEquals(ProgressHelper.DONE, db.getJournalProgress(journal.getId()));
        String folder = FileManager.getInstance().getMagazineDirectory(journal);
        assertTrue(new File(folder, "description.xml").isFile());
        // Besides the unpacked description, portrait thumbnails have been made in the journal's
        // folder.
        assertTrue(new File(folder).list((dir, name) -> name.startsWith("pagePortraitThumbnail")).length > 0);
    }

    /** API 35: the app's own downloader runs the journal's download until it sets a retry alarm. */
    private static ShadowAlarmManager downloadUntilRetry(Journal journal) throws Exception {
        // SDK_INT is left at the test's own level here, so the app's downloader runs.
        LanlemexService.getInstance().startJournalDownload(journal);
        ServerTestSupport.runStartedDownloadService();
        AlarmManager alarms = (AlarmManager) MagazineApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        waitFor("retry alarm", () -> shadowAlarms.peekNextScheduledAlarm() != null);
        return shadowAlarms;
    }

    /**
     * API 35: the system DownloadManager refuses the folder, so the app's own downloader takes over;
     * a transfer broken off is retried by the alarm with a Range request.
     */
    @Test
    public void ownDownloaderTakesOverAndResumesWithRange() throws Exception {
        Journal journal = find(fetchJournals().getMap(), "summer_guide.zip");
        // The stub server breaks off the archive after 1000 bytes, so the first transfer ends
        // early and sets the retry alarm.
        StubServer.CUT_ARCHIVE_AFTER.set(1000);

        ShadowAlarmManager shadowAlarms = downloadUntilRetry(journal);
        // Firing the alarm and idling the looper queues a new DownloadService start, which is then
        // run.
        shadowAlarms.fireAlarm(shadowAlarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ServerTestSupport.runStartedDownloadService();

        waitForStatus(journal, Journal.STATUS_UNZIPPED);
        // The retry asks only for the rest of the archive, from byte 1000 on.
        assertTrue(StubServer.REQUESTS.contains("GET /docs/101/summer_guide.zip bytes=1000-"));
        assertTrue(new File(FileManager.getInstance().getMagazineDirectory(journal), "p1.png").isFile());
    }

    /** A transfer that ends short of the archive size the list gave is retried, not unpacked. */
    @Test
    public void transferEndingShortOfTheArchiveSizeIsRetried() throws Exception {
        Journal journal = find(fetchJournals().getMap(), "summer_guide.zip");
        // The list claims 1000 more bytes than the archive holds, so the full transfer looks
        // short.
        journal.setBytes(journal.getArchiveSize() + 1000);

        downloadUntilRetry(journal);

        // A short transfer is never reported as downloaded, so it is never unpacked.
        assertFalse(statuses.contains((int) Journal.STATUS_DOWNLOADED));
    }

    /** A download Android's DownloadManager gives up on ends as a download error. */
    @Test
    public void failedSystemDownloadEndsAsDownloadError() throws Exception {
        Journal journal = find(fetchJournals().getMap(), "summer_guide.zip");
        startOnApi28(journal);

        // The system download ends with STATUS_FAILED instead of being completed.
        ServerTestSupport.endDownload(enqueuedId(), DownloadManager.STATUS_FAILED);

        waitForStatus(journal, Journal.STATUS_DOWNLOAD_ERROR);
    }

    /** Cancelled through the journal of a list fetched again (another instance of it). */
    @Test
    public void cancelStopsTheTransfer() throws Exception {
        Journal journal = find(fetchJournals().getMap(), "summer_guide.zip");
        startOnApi28(journal);
        long id = enqueuedId();

        // Cancellation goes through a journal from a fresh fetch, a different instance from the
        // one whose download was started.
        LanlemexService.getInstance().cancelJournalDownload(find(fetchJournals().getMap(), "summer_guide.zip"));

        waitForStatus(journal, Journal.STATUS_NOT_DOWNLOADED);
        // The request is removed from the system DownloadManager, not just marked.
        assertNull(systemDownloads().getRequest(id));
    }

    @Test
    public void deletedJournalAndClearedLibraryLoseTheirFiles() throws Exception {
        Journal summer = downloadWithSystemDownloadManager("summer_guide.zip");
        File summerFolder = new File(FileManager.getInstance().getMagazineDirectory(summer));
        // Earlier statuses are dropped so that waitForStatus below can only match a broadcast sent
        // after the deletion.
        statuses.clear();

        LanlemexService.getInstance().deleteJournal(summer);
        waitFor("deleted", () -> !summerFolder.exists());
        waitForStatus(summer, Journal.STATUS_NOT_DOWNLOADED);

        Journal spring = downloadWithSystemDownloadManager("spring_guide.zip");
        File springFolder = new File(FileManager.getInstance().getMagazineDirectory(spring));
        // Clearing the library removes the journal folders and the archives directory and resets
        // statuses; the already deleted summer journal stays not downloaded.
        LanlemexService.getInstance().markAllJournalsAsNewAndClearSdCard();
        waitFor("cleared", () -> !springFolder.exists()
                && db.getJournalStatus(spring.getId()) == Journal.STATUS_NOT_DOWNLOADED);
        assertFalse(new File(FileManager.getInstance().getArchivesDirectory()).exists());
        assertEquals(Journal.STATUS_NOT_DOWNLOADED, db.getJournalStatus(summer.getId()));
    }
}
