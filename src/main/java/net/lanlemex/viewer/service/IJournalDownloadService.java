package net.lanlemex.viewer.service;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;

/**
 * A way of downloading journal and banner archives (Android's DownloadManager or the app's own
 * downloader); LanlemexService switches between them.
 */
public interface IJournalDownloadService {

    /**
     * @return false when this implementation could not start the download
     */
    boolean startJournalDownload(Journal journal);

    void cancelJournalDownload(Journal journal);

    void retryDownload();

    /**
     * @return false when this implementation could not start the download
     */
    boolean startBannerDownload(BannerInfo bannerInfo);
}
