package net.lanlemex.viewer.ui.activities;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import java.util.List;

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

    @Test
    public void withNothingDownloadedTheNewestIsDownloadedAndOpened() throws Exception {
        Journal journal = ReaderTestSupport.listedJournals("spring_guide").get(0);
        final SingleMagazineActivity activity = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the transfer ends; the app unpacks the journal and opens it
        ReaderTestSupport.unpack(journal);
        waitFor("reader opened", activity::isFinishing);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDisplayJournal.class.getName(), reader.getComponent().getClassName());
        assertEquals(journal.getId(), ((Journal) reader.getSerializableExtra("MagazineName")).getId());
    }

    @Test
    public void withAnOlderOneDownloadedItAsksWhetherToUpdate() throws Exception {
        List<Journal> journals = ReaderTestSupport.listedJournals("summer_guide", "spring_guide");
        // the list's first journal is the newest
        ReaderTestSupport.unpack(journals.get(1));
        final SingleMagazineActivity activity = Robolectric.buildActivity(SingleMagazineActivity.class).setup().get();
        waitFor("update question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_journal_question),
                shadowOf((AlertDialog) question).getMessage().toString());
        ((AlertDialog) question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
