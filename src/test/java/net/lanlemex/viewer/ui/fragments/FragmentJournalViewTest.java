/*
 * Robolectric tests of the reader's page view, driven only by touches sent to the window's decor
 * view at window coordinates. The first test covers turning pages by swipe, the bottom band that
 * shows the thumbnail gallery, the action bar and the "page/count" counter, a jump through a
 * thumbnail, and the last page being restored when the reader is reopened. The second test checks
 * that a double tap scales the page background and its elements threefold and that a second double
 * tap restores them. page() locates a page's view by its position tag.
 */
package net.lanlemex.viewer.ui.fragments;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.doubleTap;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.swipe;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.tap;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.activities.ReaderTestSupport;
import net.lanlemex.viewer.ui.customviews.CustomGallery;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentJournalViewTest {

    /** A spot of the first page with no element on it (window coordinates). */
    private static final float FREE_X = 167;
    /**
     * At this spot no element catches the touch, so taps and double taps reach the page itself and
     * toggle the navigation or zoom.
     */
    private static final float FREE_Y = 109;

    /**
     * findViewWithTag compares tags with equals, so the autoboxed Integer position matches the tag
     * of a built page view. Returns null if no page with that position has been built.
     */
    private static ViewGroup page(CustomViewPager pager, int position) {
        return (ViewGroup) pager.findViewWithTag(position);
    }

    @Test
    public void pagesTurnCounterFollowsNavBarTogglesThumbnailJumpsAndPageIsRemembered() throws Exception {
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");
        ActivityController<ActivityDisplayJournal> controller = ReaderTestSupport.openReader(journal);
        ActivityDisplayJournal activity = controller.get();
        View window = activity.getWindow().getDecorView();
        final CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.fragment_journal_view_view_pager_top);
        CustomGallery gallery = (CustomGallery) activity.findViewById(R.id.fragment_journal_view_custom_gallery);
        Button counter = (Button) activity.findViewById(R.id.fragment_journal_view_button_popup);

        // The sample journal has three pages, and the reader opens at index 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The page background is loaded after the page view is created, so the test waits for it
        // before tapping.
        waitFor("first page background", () -> ((ImageView) page(pager, 0).findViewById(R.id.ivPage)).getDrawable() != null);
        assertEquals(View.GONE, gallery.getVisibility());

        // a tap in the bottom band shows the navigation, a tap on the page hides it again
        tap(window, FREE_X, window.getHeight() - 10);
        // A tap 10 px above the window's bottom falls in the bottom band, which shows the gallery
        // and the action bar. The counter is 1-based over the page count, so the first page reads
        // "1/3".
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("1/3", counter.getText().toString());
        // A tap on the free spot hides all three again.
        tap(window, FREE_X, FREE_Y);
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // The swipe moves to index 1, which the counter then shows as "2/3" once the band is
        // shown.
        swipe(window, 300, 60, FREE_Y);
        assertEquals(1, pager.getCurrentItem());
        tap(window, FREE_X, window.getHeight() - 10);
        assertEquals("2/3", counter.getText().toString());

        // the thumbnail right of the current one is page 3
        View selected = gallery.getSelectedView();
        // Index 2 is chosen through a thumbnail's position beside the selected one, not through
        // the pager. The jump also hides the gallery.
        tap(gallery.getChildAt(gallery.indexOfChild(selected) + 1));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, gallery.getVisibility());

        // The first activity is fully destroyed before a second reader opens the same journal.
        // Opening at index 2 shows the last page was saved and read back.
        controller.pause().stop().destroy();
        CustomViewPager reopened = (CustomViewPager) ReaderTestSupport.openReader(journal).get()
                .findViewById(R.id.fragment_journal_view_view_pager_top);
        assertEquals(2, reopened.getCurrentItem());
    }

    @Test
    public void doubleTapZoomsPageAndElementsAndSecondOneZoomsOut() throws Exception {
        ActivityDisplayJournal activity = ReaderTestSupport.openReader(
                ReaderTestSupport.downloadedJournal("spring_guide")).get();
        View window = activity.getWindow().getDecorView();
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.fragment_journal_view_view_pager_top);
        View background = page(pager, 0).findViewById(R.id.ivPage);
        // The loop keeps the last UrlLinkView among the page's direct children. It is used to
        // check that elements scale together with the background.
        View link = null;
        for (int i = 0; i < page(pager, 0).getChildCount(); i++) {
            if (page(pager, 0).getChildAt(i) instanceof UrlLinkView) {
                link = page(pager, 0).getChildAt(i);
            }
        }
        // Widths are taken from the layout params before zooming, because the zoom rewrites those
        // params.
        int pageWidth = background.getLayoutParams().width;
        int linkWidth = link.getLayoutParams().width;

        doubleTap(window, FREE_X, FREE_Y);
        // The delta of 2 px allows for rounding of the scaled integer width. For example, 320 px
        // becomes 960 px, and anything from 958 to 962 passes.
        assertEquals(pageWidth * 3, background.getLayoutParams().width, 2);
        assertEquals(linkWidth * 3, link.getLayoutParams().width, 2);

        doubleTap(window, FREE_X, FREE_Y);
        // After zooming out the widths must match exactly, with no tolerance.
        assertEquals(pageWidth, background.getLayoutParams().width);
        assertEquals(linkWidth, link.getLayoutParams().width);
    }
}
