package net.lanlemex.viewer.service.listeners;

import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.service.LanlemexService;

/**
 * Results of LanlemexService's server requests, delivered on the main thread.
 */
public interface LanlemexServiceCallback {

    enum Error {
        NO_INTERNET_CONNECTION,
        SERVER_ERROR
    }

    /**
     * @param serverDataJournal the merged journal list, null when the server gave no usable answer
     */
    void onNetworkJournalsLoaded(ServerDataJournal serverDataJournal);

    void onNetworkJournalsLoadingFailed(Error error);

    /**
     * @param bannerResponse the banner, null when it could not be unpacked or read
     */
    void onBannerLoaded(LanlemexService.BannerResponse bannerResponse);
}
