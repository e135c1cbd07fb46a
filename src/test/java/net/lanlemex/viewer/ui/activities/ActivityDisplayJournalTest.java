package net.lanlemex.viewer.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.ServerTestSupport;
import net.lanlemex.viewer.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityDisplayJournalTest {

    /**
     * The reader closes when the server publishes its journal again and the old files are removed,
     * also after it was paused once (screen off and on).
     */
    @Test
    public void aReaderPausedOnceStillClosesWhenTheJournalIsDeleted() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Journal spring = ReaderTestSupport.downloadedJournal("spring_guide");
        File files = new File(FileManager.getInstance().getMagazineDirectory(spring));
        ActivityController<ActivityDisplayJournal> reader = ReaderTestSupport.openReader(spring);
        reader.pause().resume();

        StubServer.ensureStarted();
        Settings.setSelectedRegionChannel(101);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        spring.setPublishedDate("2015-01-01 10:00:00");
        new LanlemexDBService().updateJournal(spring);
        ServerTestSupport.fetchJournals();
        ReaderTestSupport.idle();

        assertFalse(files.exists());
        assertTrue(reader.get().isFinishing());
    }
}
