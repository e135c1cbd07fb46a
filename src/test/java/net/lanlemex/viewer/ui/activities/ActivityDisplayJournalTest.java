package net.lanlemex.viewer.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanlemex.viewer.service.LanlemexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityDisplayJournalTest {

    /** The reader closes when its journal is deleted, also after it was paused once (screen off and on). */
    @Test
    public void aReaderPausedOnceStillClosesWhenTheJournalIsDeleted() throws Exception {
        ActivityController<ActivityDisplayJournal> reader = ReaderTestSupport.openReader(
                ReaderTestSupport.downloadedJournal("spring_guide"));
        reader.pause().resume();
        LocalBroadcastManager.getInstance(reader.get()).sendBroadcast(new Intent(LanlemexService.JOURNAL_DELETED));
        ReaderTestSupport.idle();
        assertTrue(reader.get().isFinishing());
    }
}
