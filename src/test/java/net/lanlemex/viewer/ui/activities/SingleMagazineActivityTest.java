/*
 * Robolectric tests of the single-journal start screen. Each test switches the build to the Single
 * app type, stores journals through ReaderTestSupport, and builds SingleMagazineActivity. It then
 * drives that activity's dialogs and LanlemexService progress calls, and checks which dialog,
 * toast or started activity follows. Downloads, unpacking and the server check run in the
 * background, so the tests poll with waitFor and idle the main looper.
 */
package net.lanlemex.viewer.ui.activities;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.LanlemexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SingleMagazineActivityTest {

    @Before
    public void singleBuild() {
        // appType is a static field and outlives a test, so it is set before each one.
        BuildConfiguration.appType = BuildConfiguration.AppType.Single;
    }

    @After
    public void brandBuild() {
        // Setting it back to Brand keeps the Single setting from leaking into later test classes
        // in the same process.
        BuildConfiguration.appType = BuildConfiguration.AppType.Brand;
    }

    /** The first start downloads the newest journal and opens it; a later start with a newer one asks. */
    @Test
    public void theNewestIsDownloadedAndOpenedAndANewerOneIsOfferedOnTheNextStart() throws Exception {
        // The journal is only listed, not unpacked, so the start has a download to show.
        Journal journal = ReaderTestSupport.listedJournals("spring_guide").get(0);
        final SingleMagazineActivity activity = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());

        // the transfer ends; the app unpacks the journal and opens it
        ReaderTestSupport.unpack(journal);
        // The start screen finishes once it has started the reader, so isFinishing marks the
        // handoff.
        waitFor("reader opened", activity::isFinishing);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDisplayJournal.class.getName(), reader.getComponent().getClassName());
        // The journal travels serialized under the extra "MagazineName", so the check compares
        // ids.
        assertEquals(journal.getId(), ((Journal) reader.getSerializableExtra("MagazineName")).getId());
        Robolectric.buildActivity(ActivityDisplayJournal.class, reader).setup().visible();
        ReaderTestSupport.idle();

        // the next start, with a newer journal listed (the list's first journal is the newest)
        ReaderTestSupport.listedJournals("summer_guide");
        SingleMagazineActivity next = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        // Identity with the first dialog tells the new dialog apart from the one still recorded
        // from the first start.
        waitFor("next dialog", () -> ShadowDialog.getLatestDialog() != download);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(next.getString(R.string.update_journal_question), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Progress for the stored journal while the update question is open is passed over; a failed download closes its dialog. */
    @Test
    public void aFailedDownloadClosesItsDialog() throws Exception {
        Journal spring = ReaderTestSupport.downloadedJournal("spring_guide");
        Journal summer = ReaderTestSupport.listedJournals("summer_guide").get(0);
        Robolectric.buildActivity(SingleMagazineActivity.class).setup();
        waitFor("question", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // This progress is for spring, the stored journal, not the one offered, and it comes
        // before any download dialog exists.
        LanlemexService.updateProgress(spring.getId(), 50, Journal.STATUS_DOWNLOADING);
        ReaderTestSupport.idle();

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The error status for summer, the journal now downloading, should close the progress
        // dialog and toast the error text.
        LanlemexService.updateProgress(summer.getId(), 0, Journal.STATUS_DOWNLOAD_ERROR);
        ReaderTestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(question.getContext().getString(R.string.toast_journal_download_error), ShadowToast.getTextOfLatestToast());
    }

    /** When the server can't be reached, or its list can't be read, the stored journal opens. */
    @Test
    public void withoutTheServersListTheStoredJournalOpens() throws Exception {
        // The journal is downloaded, the network is restored and the stub server runs, so only the
        // dropped paths cut the server off.
        ReaderTestSupport.downloadedJournalOnline("spring_guide");
        try {
            // first the list goes unanswered, then the ping too
            for (String dropped : new String[] {"/editorscripts/magazinelist2.php", "/api/v2/ping"}) {
                // Paths accumulate, so the second pass drops both the list and the ping.
                StubServer.DROPPED.add(dropped);
                SingleMagazineActivity activity = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
                waitFor("reader opened", activity::isFinishing);
                assertEquals(ActivityDisplayJournal.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            // DROPPED is static, so clearing it in finally keeps these endpoints answered for
            // later tests even when an assertion fails.
            StubServer.DROPPED.clear();
        }
    }
}
