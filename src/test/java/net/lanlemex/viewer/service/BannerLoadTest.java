package net.lanlemex.viewer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void bannerIsFetchedDownloadedAndParsed() throws Exception {
        final LanlemexService.BannerResponse[] loaded = new LanlemexService.BannerResponse[1];
        LanlemexService.getInstance().getBannerInfo(new ServerTestSupport.Callback() {
            @Override
            public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
                if (loaded[0] == null) {
                    loaded[0] = bannerResponse;
                }
            }
        });
        ServerTestSupport.waitFor("banner download start",
                () -> shadowOf(MagazineApplication.getInstance()).peekNextStartedService() != null);
        ServerTestSupport.runStartedDownloadService();
        ServerTestSupport.waitFor("banner", () -> loaded[0] != null);

        assertEquals("7", loaded[0].getBannerInfo().getBannerId());
        assertEquals("banner-7", loaded[0].getBanner().getGuid());
        assertEquals("http://www.city-guide.example/",
                loaded[0].getBanner().getLinkElements().get(0).getUrl().getAndroidUrl());
    }
}
