package net.lanlemex.viewer.ui.activities;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SingleMagazineActivityTest {

    @Before
    public void singleBuild() {
        BuildConfiguration.appType = BuildConfiguration.AppType.Single;
    }

    @After
    public void brandBuild() {
        BuildConfiguration.appType = BuildConfiguration.AppType.Brand;
    }

    /** The first start downloads the newest journal and opens it; a later start with a newer one asks. */
    @Test
    public void theNewestIsDownloadedAndOpenedAndANewerOneIsOfferedOnTheNextStart() throws Exception {
        Journal journal = ReaderTestSupport.listedJournals("spring_guide").get(0);
        final SingleMagazineActivity activity = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());

        // the transfer ends; the app unpacks the journal and opens it
        ReaderTestSupport.unpack(journal);
        waitFor("reader opened", activity::isFinishing);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDisplayJournal.class.getName(), reader.getComponent().getClassName());
        assertEquals(journal.getId(), ((Journal) reader.getSerializableExtra("MagazineName")).getId());
        Robolectric.buildActivity(ActivityDisplayJournal.class, reader).setup().visible();
        ReaderTestSupport.idle();

        // the next start, with a newer journal listed (the list's first journal is the newest)
        ReaderTestSupport.listedJournals("summer_guide");
        SingleMagazineActivity next = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        waitFor("next dialog", () -> ShadowDialog.getLatestDialog() != download);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(next.getString(R.string.update_journal_question), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
