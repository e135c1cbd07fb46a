/*
 * Checks that a banner event sent while there is no active network is kept, then posted together
 * with the next event once the network is back. Both events go out as one JSON array, in order.
 * The test switches the active network through Robolectric's connectivity shadow and counts the
 * posts the stub server has recorded. It waits for the serial async tasks before each check.
 */
package net.lanlemex.viewer.banners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.service.ServerTestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerEventsSenderTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.setUp();
    }

    /**
     * Every field is fixed except the type, which is the one field the assertions use to tell the
     * two events apart.
     */
    private static BannerEvent event(String type) {
        BannerEvent event = new BannerEvent();
        event.setEventUrl("http://go.digimag.example/api/v2/client/banners/event");
        event.setBannerId("7");
        event.setEventType(type);
        event.setElementType("root");
        event.setElementGuid("banner-7");
        event.setEventTime("1420070400");
        event.setDeviceId("device");
        event.setElementData("{\"url\":\"\"}");
        return event;
    }

    @Test
    public void eventKeptOfflineIsSentWithTheNextOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The number of posts recorded before this test, which is also the index where the new
        // post is expected.
        int posts = StubServer.BANNER_EVENTS.size();

        // A null active network is how the sender is made to see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BannerEventsSender.getInstance().sendBannerEvent(event("show"));
        ServerTestSupport.waitForSerialAsyncTasks();
        // The count is unchanged, so nothing reached the server while offline.
        assertEquals(posts, StubServer.BANNER_EVENTS.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        BannerEventsSender.getInstance().sendBannerEvent(event("click"));
        ServerTestSupport.waitForSerialAsyncTasks();

        // The single post after reconnecting holds both events, the offline one first.
        JSONArray sent = new JSONArray(StubServer.BANNER_EVENTS.get(posts));
        assertEquals(2, sent.length());
        assertEquals("show", sent.getJSONObject(0).getString("event_type"));
        assertEquals("click", sent.getJSONObject(1).getString("event_type"));
        // channel_id is never set by event(), so the sender adds it to each event as it sends.
        assertEquals("100", sent.getJSONObject(1).getString("channel_id"));
    }
}
