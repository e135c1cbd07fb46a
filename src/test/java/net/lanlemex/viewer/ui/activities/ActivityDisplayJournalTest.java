/*
 * Opens a downloaded journal in the reader, pauses and resumes it, then gives the stored journal
 * an older published date and fetches the list again. The test then expects the journal's files to
 * be gone and the reader to be finishing. It drives the reader, the database service and the stub
 * server fetch in that order, idling between steps.
 */
package net.lanlemex.viewer.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityDisplayJournalTest {

    /**
     * The reader closes when the server publishes its journal again and the old files are removed,
     * also after it was paused once (screen off and on).
     */
    @Test
    public void aReaderPausedOnceStillClosesWhenTheJournalIsDeleted() throws Exception {
        // The helper returns a journal that is already downloaded and that the server also lists.
        Journal spring = ReaderTestSupport.downloadedJournalOnline("spring_guide");
        // The directory is taken before the fetch because the journal's files are removed
        // afterwards.
        File files = new File(FileManager.getInstance().getMagazineDirectory(spring));
        ActivityController<ActivityDisplayJournal> reader = ReaderTestSupport.openReader(spring);
        // One pause and resume, as when the screen is switched off and on, before the deletion
        // happens.
        reader.pause().resume();

        // Storing an older date than the server's makes the next fetch see the journal as
        // published again.
        spring.setPublishedDate("2015-01-01 10:00:00");
        new LanlemexDBService().updateJournal(spring);
        ServerTestSupport.fetchJournals();
        // The fetch answers on other threads, so pending work is run before the checks.
        ReaderTestSupport.idle();

        assertFalse(files.exists());
        assertTrue(reader.get().isFinishing());
    }
}
