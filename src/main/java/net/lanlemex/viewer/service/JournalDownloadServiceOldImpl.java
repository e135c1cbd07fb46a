/*
 * Starts downloads through the app's own olddownloadimpl queue. Journals and banners are added to
 * that package's DownloadManager singleton, then DownloadService is started with an intent built
 * from the stored context. Starting always returns true, retry restarts the service without
 * queuing anything, and cancel goes to the same singleton.
 */
package net.lanlemex.viewer.service;

import android.content.Context;
import android.content.Intent;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadManager;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadService;

public class JournalDownloadServiceOldImpl implements IJournalDownloadService {

    private Context context;

    JournalDownloadServiceOldImpl(Context context) {
        this.context = context;
    }

    public void cancelJournalDownload(Journal journal) {
        DownloadManager.getInstance().cancel(journal);
    }

    public boolean startJournalDownload(Journal journal) {
        DownloadManager.getInstance().addToQueue(journal);
        startDownloadService();
        return true;
    }

    @Override
    public boolean startBannerDownload(BannerInfo bannerInfo) {
        DownloadManager.getInstance().addToQueue(bannerInfo);
        startDownloadService();
        return true;
    }

    public void retryDownload() {
        startDownloadService();
    }

    /**
     * Calling startService for a service that is already running delivers the intent again instead
     * of creating a second instance, so repeated starts are allowed.
     */
    private void startDownloadService() {
        final Intent serviceIntent = DownloadService.build(context);
        context.startService(serviceIntent);
    }

}
