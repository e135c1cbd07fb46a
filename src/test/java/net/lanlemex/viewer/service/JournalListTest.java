/*
 * Checks LanlemexService's journal list for the selected region against the stub server and the
 * local database. fetchJournals returns the list as the screen gets it. The tests check what is
 * stored, how a changed or vanished server entry is merged into the stored list, and the failure
 * reported when there is no network.
 */
package net.lanlemex.viewer.service;

import static net.lanlemex.viewer.service.ServerTestSupport.fetchJournals;
import static net.lanlemex.viewer.service.ServerTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalListTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.setUp();
    }

    @Test
    public void listOfTheSelectedRegionIsFetchedAndStored() throws Exception {
        List<Journal> journals = fetchJournals().getMap();

        // The stub server lists two journals for channel 101, and both are stored.
        assertEquals(2, journals.size());
        Journal spring = find(journals, "spring_guide.zip");
        // Stored journals come back with a positive id.
        assertTrue(spring.getId() > 0);
        assertEquals("city_guide.spring_2015", spring.getSKU_JOURNAL());
        assertTrue(find(journals, "summer_guide.zip").isPurchased());
        assertEquals(2, new LanlemexDBService().getJournalsCount());
    }

    /** A journal changed on the server is updated in place (once); one gone from it is removed. */
    @Test
    public void changedJournalIsUpdatedAndGoneJournalRemoved() throws Exception {
        fetchJournals();
        LanlemexDBService db = new LanlemexDBService();
        Journal spring = find(db.getAllJournals(), "spring_guide.zip");
        // An older published date makes the server's entry (2015-03-01 10:00:00) count as changed
        // on the next fetch.
        spring.setPublishedDate("2015-01-01 10:00:00");
        db.updateJournal(spring);
        // A copy under another archive name and URL adds a stored journal that the server does not
        // list.
        Journal gone = spring.clone();
        gone.setDownloadUrl(new URL("http://api.digimag.example/docs/101/winter_guide.zip"));
        gone.setArchiveName("winter_guide.zip");
        db.addJournalsAndSetId(new ArrayList<>(Collections.singletonList(gone)));

        List<Journal> journals = fetchJournals().getMap();

        assertEquals(2, journals.size());
        // The changed journal keeps its id, so it is updated in place, not stored again.
        assertEquals(spring.getId(), find(journals, "spring_guide.zip").getId());
        List<Journal> stored = db.getAllJournals();
        // Still two stored: the unlisted journal is removed and the changed one is not duplicated.
        assertEquals(2, stored.size());
        assertEquals("2015-03-01 10:00:00", find(stored, "spring_guide.zip").getPublishedDate());
    }

    @Test
    public void offlineTheFailureIsReported() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final LanlemexServiceCallback.Error[] error = new LanlemexServiceCallback.Error[1];

        LanlemexService.getInstance().getJournalsFromServer(new ServerTestSupport.Callback() {
            @Override
            public void onNetworkJournalsLoadingFailed(Error failure) {
                error[0] = failure;
            }
        });

        ServerTestSupport.waitFor("failure", () -> error[0] != null);
        // assertSame fits because the error is an enum constant.
        assertSame(LanlemexServiceCallback.Error.NO_INTERNET_CONNECTION, error[0]);
    }
}
