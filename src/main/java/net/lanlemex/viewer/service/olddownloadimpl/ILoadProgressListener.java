package net.lanlemex.viewer.service.olddownloadimpl;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;

/**
 * Receives the progress and the results of the app's own downloader (DownloadManager).
 */
public interface ILoadProgressListener {

    void updateProgress(long id, int progress, short status);

    void onDownloadFinished(Journal journal);

    void onBannerDownloadFinished(BannerInfo bannerInfo);
}
