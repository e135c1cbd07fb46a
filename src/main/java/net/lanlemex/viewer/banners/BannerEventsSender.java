/*
 * Sends banner events to the server on a background AsyncTask and keeps them in the local database
 * while offline. A lazily created singleton owns one database service. Each sendBannerEvent call
 * checks connectivity against a ping URL. Offline, it stores the event; online, it drains every
 * stored event, appends the new one and posts the batch through a Request. Stored events therefore
 * go out only when a later event arrives with a connection.
 */
package net.lanlemex.viewer.banners;

import android.os.AsyncTask;

import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.NetworkUtils;

public class BannerEventsSender {
    private static BannerEventsSender instance = null;
    private LanlemexDBService lanlemexDBService = new LanlemexDBService();
    private List<BannerEvent> bannerEventList;

    /**
     * The first call creates the single instance, and every later call returns that same object.
     */
    public static BannerEventsSender getInstance() {
        if (instance == null) {
            instance = new BannerEventsSender();
        }
        return instance;
    }

    private BannerEventsSender() {
    }

    public void sendBannerEvent(final BannerEvent bannerEvent) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final MagazineApplication magazineApplication = MagazineApplication.getInstance();
                // Offline: store the event so it can be sent together with the next one
                if (NetworkUtils.noConnection(magazineApplication, "http://api.viewer-service.example/api/v2/ping")) {
                    lanlemexDBService.addBannerEvent(bannerEvent);
                } else {
                    List<BannerEvent> bannerEvents = lanlemexDBService.getAllBannerEventsAndRemoveFromDB();
                    // The new event goes after the older stored ones, so the batch keeps arrival
                    // order.
                    bannerEvents.add(bannerEvent);
                    Request request = new Request();
                    request.sendBannerEvent(bannerEvents);
                }
                return null;
            }
        };
        // execute runs doInBackground off the calling thread, and sendBannerEvent returns at once
        // without waiting for the send.
        asyncTask.execute();
    }
}
