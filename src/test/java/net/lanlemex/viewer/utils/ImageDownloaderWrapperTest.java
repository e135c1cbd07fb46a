/*
 * Checks that ImageDownloaderWrapper hands each listener its bitmap. Two network loads and one
 * load-and-display run at once for the same stub-server URL, and a garbage collection is asked for
 * while they are still pending.
 */
package net.lanlemex.viewer.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.service.ServerTestSupport;
import net.lanlemex.viewer.ui.activities.ReaderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderWrapperTest {

    /** Two loads under way at once and one for a shown image: each listener gets its bitmap, collector or not. */
    @Test
    public void everyListenerGetsItsBitmapThoughTheCollectorRunsFirst() throws Exception {
        ServerTestSupport.setUp();
        String url = StubServer.JOURNAL_HOST + "/thumbnails/wrapper/40x56.png";
        final List<Bitmap> got = new ArrayList<Bitmap>();
        // The one listener collects every delivered bitmap into got; since all three calls share
        // it, a count of three shows that each call delivered.
        ImageDownloaderWrapper.ImageDownloaderWrapperListener listener = got::add;
        ImageDownloaderWrapper.loadFromNetwork(url, listener);
        ImageDownloaderWrapper.loadFromNetwork(url, listener);
        ImageDownloaderWrapper.loadFromNetworkAndDisplay(url, new ImageView(MagazineApplication.getInstance()),
                R.drawable.journal_thumbnail_200_281, listener);
        // Asks the collector to run while all three loads are still pending; the test passes only
        // if no listener is lost to it.
        System.gc();
        ReaderTestSupport.waitFor("three bitmaps", () -> got.size() == 3);
    }
}
