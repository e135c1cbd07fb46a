/*
 * Checks that a PageDataSource built on the downloaded spring_guide sample journal hands back the
 * parsed magazine from its getter alone.
 */
package net.lanlemex.viewer.data.sources;

import static org.junit.Assert.assertEquals;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.activities.ReaderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageDataSourceTest {

    /** Without forceLoad first, the getter reads the journal's description itself. */
    @Test
    public void magazineIsLoadedOnFirstUse() throws Exception {
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");

        // 3 is the page count of the spring_guide sample description.
        assertEquals(3, new PageDataSource(journal).getMagazine().getPages().size());
    }
}
