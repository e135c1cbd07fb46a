/*
 * Robolectric tests of the reader's table view, a grid of page thumbnails that replaces the page
 * pager when the menu switch is clicked. The first test checks the grid's cells and thumbnails,
 * that back returns to the pager, and that tapping a cell turns the pager to that page and removes
 * the grid. The second test opens a journal that has not been downloaded, with the table
 * remembered as the starting view, and expects the reader to close with an error toast.
 */
package net.lanlemex.viewer.ui.fragments;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.tap;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.activities.ReaderTestSupport;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentJournalTableViewTest {

    /**
     * Clicks the view-switch menu item and idles, then waits until the grid has laid out three
     * cells, one per page of the sample journal. Callers tap these children, so returning before
     * layout would hand them an empty grid.
     */
    private static GridView switchToTable(ActivityDisplayJournal activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_fragment_journal_view_switch);
        ReaderTestSupport.idle();
        GridView grid = (GridView) activity.findViewById(R.id.fragment_journal_table_view_grid_view);
        assertNotNull(grid);
        waitFor("grid laid out", () -> grid.getChildCount() == 3);
        return grid;
    }

    @Test
    public void tableShowsEveryPageBackReturnsToPagesAndATapOpensThatPage() throws Exception {
        ActivityDisplayJournal activity = ReaderTestSupport.openReader(
                ReaderTestSupport.downloadedJournal("spring_guide")).get();

        final GridView grid = switchToTable(activity);
        assertTrue(activity.getSupportActionBar().isShowing());
        // Cell index 2 is the third page, and its label counts from 1, so it reads "3".
        assertEquals("3", ((TextView) grid.getChildAt(2)
                .findViewById(R.id.fragment_journal_table_view_grid_view_item_text_view)).getText().toString());
        // Thumbnails arrive after the cells are laid out, so the image is polled rather than
        // asserted at once.
        waitFor("thumbnails", () -> ((ImageView) grid.getChildAt(2)
                .findViewById(R.id.fragment_journal_table_view_grid_view_item_image_view)).getDrawable() != null);

        // Back from the table must leave the reader open; the page pager's view reappearing shows
        // the page view was restored.
        activity.onBackPressed();
        ReaderTestSupport.idle();
        assertNotNull(activity.findViewById(R.id.fragment_journal_view_view_pager_top));

        // The grid was removed on back, so the table is switched on again before tapping cell 2,
        // which should set the pager to index 2.
        tap(switchToTable(activity).getChildAt(2));
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.fragment_journal_view_view_pager_top);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(null, activity.findViewById(R.id.fragment_journal_table_view_grid_view));
    }

    /** As the page view does, the table closes the reader with a message when the journal's data can't be read. */
    @Test
    public void aJournalWithoutDataClosesTheTableWithAMessage() throws Exception {
        // The listing entry of the journal, which has no downloaded pages, so reading its data
        // fails.
        Journal notDownloaded = ReaderTestSupport.listedJournals("spring_guide").get(0);
        // Set before the reader opens, so the read failure happens in the table rather than in the
        // page view.
        Settings.setLatestActivityDisplayJournalFragment(1);
        ActivityDisplayJournal activity = ReaderTestSupport.openReader(notDownloaded).get();
        // isFinishing being true shows the reader closed itself while it was starting up.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_journal_view_error), ShadowToast.getTextOfLatestToast());
    }
}
