/*
 * Checks the server addresses built from the chosen channel: first with regions on, where the
 * selected region's channel goes into the list request, then with regions off, where the app's own
 * channel is used for both the list and the banner address.
 */
package net.lanlemex.viewer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

    @After
    public void restoreBuildConfiguration() {
        // The regions flag is a static field, so a value left false here would carry into later
        // tests in the same run.
        BuildConfiguration.isRegionsSupported = true;
    }

    @Test
    public void listUrlAsksForTheSelectedRegionOrTheAppChannel() throws InterruptedException {
        // The map value for this region is expected to end up as channel 102 in the query below.
        Settings.setSelectedRegionChannel(BuildConfiguration.regionsMap.get("Saint Petersburg"));
        String url = ServerSettings.buildServerUrl(null);
        assertTrue(url, url.startsWith("http://api.digimag.example/editorscripts/magazinelist2.php"
                + "?channel=102&published=1&sorting=1&device_id="));

        // Without regions a Brand build asks for its own channel, named by the asset channel_100
        // and read on a thread of its own.
        BuildConfiguration.isRegionsSupported = false;
        // Polls at most 200 times with 10 ms sleeps, about two seconds, while the channel id still
        // holds the Integer.MIN_VALUE marker; if it is never set, the loop just ends and the next
        // assertion fails.
        for (int i = 0; i < 200 && MagazineApplication.getInstance().getChannelId() == Integer.MIN_VALUE; i++) {
            Thread.sleep(10);
        }
        url = ServerSettings.buildServerUrl(null);
        assertTrue(url, url.contains("?channel=100&published=1&sorting=1&"));
        // The banner address is the banner base constant with the channel id 100 appended as text.
        assertEquals(ServerSettings.SERVER_URL_BANNERS + "100", ServerSettings.buildServerUrlForBanner());
    }
}
