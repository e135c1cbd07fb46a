/*
 * Checks the banner flow of LanlemexService from request to parsed result. getBannerInfo starts a
 * DownloadService, which the test waits for and then runs itself through ServerTestSupport. The
 * test then waits for the callback, the queued AsyncTasks and the main looper before checking that
 * exactly one banner arrived with the stub server's id, guid and link.
 */
package net.lanlemex.viewer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.setUp();
    }

    /** The banner is reported once. */
    @Test
    public void bannerIsFetchedDownloadedAndParsed() throws Exception {
        final List<LanlemexService.BannerResponse> loaded = new ArrayList<>();
        LanlemexService.getInstance().getBannerInfo(new ServerTestSupport.Callback() {
            @Override
            public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
                loaded.add(bannerResponse);
            }
        });
        // runStartedDownloadService asserts that a DownloadService start exists, so the test first
        // waits for the background fetch to ask for one.
        ServerTestSupport.waitFor("banner download start",
                () -> shadowOf(MagazineApplication.getInstance()).peekNextStartedService() != null);
        ServerTestSupport.runStartedDownloadService();
        ServerTestSupport.waitFor("banner", () -> !loaded.isEmpty());
        // Draining the serial AsyncTasks and the main looper lets any second onBannerLoaded call
        // land in the list before the count of one is checked.
        ServerTestSupport.waitForSerialAsyncTasks();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
        assertEquals("7", loaded.get(0).getBannerInfo().getBannerId());
        assertEquals("banner-7", loaded.get(0).getBanner().getGuid());
        assertEquals("http://www.city-guide.example/",
                loaded.get(0).getBanner().getLinkElements().get(0).getUrl().getAndroidUrl());
    }
}
