/*
 * Downloads journal archives and a banner archive through the system DownloadManager into the
 * app's download directory, with the system notification hidden. Each started journal is kept in a
 * map from journal to download id, and the start, cancel, polling and completion paths share that
 * map under one lock. The first journal added to an empty map starts one background task that
 * repeatedly queries every id in the map and reports percentage progress to LanlemexService until
 * the map empties. A receiver registered at construction handles completion broadcasts, removing
 * finished or failed journals and reporting the result, or reporting the banner by its separate
 * id.
 */
package net.lanlemex.viewer.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.Log;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class JournalDownloadServiceNewImpl implements IJournalDownloadService {

    private DownloadManager downloadManager;

    /**
     * Holds the id of the single banner download tracked; each startBannerDownload overwrites it
     * and bannerInfo, so only the latest banner's completion is reported.
     */
    private long bannerLoadId;

    /**
     * Insertion-ordered map from journal to its DownloadManager id, matched by Journal equality.
     * Its emptiness stops the polling task and tells the next start to launch a new one.
     */
    private Map<Journal, Long> mapJournalDownloadId;

    private BannerInfo bannerInfo;

    /**
     * Every read and write of mapJournalDownloadId in this class holds this lock.
     */
    private Object lockObject;

    /**
     * Registers the completion receiver with the application context before any download is
     * enqueued, so broadcasts for every later id reach this instance.
     */
    JournalDownloadServiceNewImpl() {
        mapJournalDownloadId = new LinkedHashMap<Journal, Long>();
        lockObject = new Object();
        downloadManager = (DownloadManager) MagazineApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver downloadManagerBroadcastReceiver = new DownloadManagerBroadcastReceiver();
        MagazineApplication.getInstance().registerReceiver(downloadManagerBroadcastReceiver, intentFilter);
    }

    /**
     * Returns false when the download directory cannot be made, the destination is refused or
     * enqueue throws; otherwise records the journal, starts polling if none is running, and
     * returns true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean startJournalDownload(final Journal journal) {
        boolean success = false;
        DownloadManager.Request request
                = new DownloadManager.Request(Uri.parse(journal.getDownloadUrl().toString()));

        // The directory is created only when it does not already exist; if both calls fail,
        // nothing is enqueued and false is returned.
        if (FileManager.getInstance().isDownloadDirExist() || FileManager.getInstance().createDownloadDir()) {

            try {
                request.setDestinationInExternalPublicDir(FileManager.getInstance().getJournalDownloadingDir(), journal.getArchiveName());
            } catch (IllegalStateException exp) {
                // From API 29 on only the standard public directories are taken: refuse, so that
                // LanlemexService falls back to the old implementation.
                return success;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The system download notification is hidden, since progress is reported through
                // LanlemexService instead.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            long downloadManagerId;
            boolean startCheckingThread = false;
            // Enqueue and insertion share one lock hold, so the polling task cannot find the map
            // empty and exit between them.
            synchronized (lockObject) {
                try {
                    downloadManagerId = downloadManager.enqueue(request);
                } catch (IllegalArgumentException exp) {
                    exp.printStackTrace();
                    return success;
                }
                // Example: while journals A and B are in the map, a third start launches no task;
                // after both leave, the running task exits and the next start sees size 0 and
                // launches one.
                if (mapJournalDownloadId.size() == 0) {
                    startCheckingThread = true;
                }
                mapJournalDownloadId.put(journal, downloadManagerId);
            }
            AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

                // Positions within the values given to publishProgress: journal id first, then
                // percent.
                private static final int PROGRESS_ID = 0;

                private static final int PROGRESS_DONE_PERCENT = 1;

                @Override
                protected Integer doInBackground(Void... params) {
                    // One value covers all ids, so a row is reported whenever its byte count
                    // differs from the previous row's, whichever download that row belongs to.
                    long downloadedBytes = 0;
                    // Busy loop with no sleep; it ends only when the map becomes empty through
                    // completion, failure or cancel.
                    while (true) {
                        Cursor cursor = null;
                        try {
                            long[] arrayIds;
                            // The ids are copied out under the lock so the query itself runs
                            // without holding it.
                            synchronized (lockObject) {
                                if (mapJournalDownloadId.size() == 0) {
                                    break;
                                }
                                // setFilterById takes a long array, so the boxed map values are
                                // unboxed into one.
                                arrayIds = new long[mapJournalDownloadId.values().size()];
                                List<Long> arrayListIds = new ArrayList<Long>(mapJournalDownloadId.values());
                                for (int k = 0; k < arrayIds.length; k++) {
                                    arrayIds[k] = arrayListIds.get(k);
                                }
                            }
                            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(arrayIds));
                            // moveToFirst is false for an empty result, for example when every
                            // queried id has been removed from the system list.
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    long downloadedBytesManager = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));

                                    if (downloadedBytes != downloadedBytesManager) {
                                        downloadedBytes = downloadedBytesManager;
                                        // These defaults remain if the row's id has left the map
                                        // meanwhile; with any positive byte count the percent is
                                        // then at least the unpack start and is not published.
                                        long journalSizeBytes = 1;
                                        int journalId = -1;
                                        synchronized (lockObject) {
                                            // This break leaves only the loop over rows; the outer
                                            // loop then sees the empty map and exits.
                                            if (mapJournalDownloadId.size() == 0) {
                                                break;
                                            }
                                            for (Map.Entry<Journal, Long> entry : mapJournalDownloadId.entrySet()) {
                                                // The Long value is unboxed here, so this compares
                                                // numbers, not references.
                                                if (entry.getValue() == downloadId) {
                                                    Journal curJournal = entry.getKey();
                                                    journalSizeBytes = curJournal.getBytes();
                                                    journalId = (int) curJournal.getId();
                                                    break;
                                                }
                                            }
                                        }
                                        // Bytes are scaled onto 0 up to getStartUnpack(),
                                        // multiplying in long before dividing. Example: if
                                        // getStartUnpack() returned 90, then 5,000 of 10,000 bytes
                                        // gives 45.
                                        int donePercent = (int) (downloadedBytes * ProgressHelper.getStartUnpack() / journalSizeBytes);
                                        // A percent at or above the unpack start, reached once the
                                        // byte count meets the journal's size, is not published
                                        // from this task.
                                        if (donePercent < ProgressHelper.getStartUnpack()) {
                                            publishProgress(journalId, donePercent);
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(final Integer... values) {
                    super.onProgressUpdate(values);
                    // Runs on the main thread and reports each update with the downloading status.
                    LanlemexService.updateProgress(values[PROGRESS_ID], values[PROGRESS_DONE_PERCENT]
                            , Journal.STATUS_DOWNLOADING);
                }
            };

            // Only the caller that found the map empty runs the task. On Honeycomb and later the
            // thread pool is used, because plain execute would hold the serial executor for as
            // long as the loop runs.
            if (startCheckingThread) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
            success = true;
        }
        return success;
    }

    @Override
    public void cancelJournalDownload(Journal journal) {
        cancelDownload(journal);
    }

    @Override
    public void retryDownload() {
        //do nothing
    }

    /**
     * Removing the journal from the map stops its polling, and removing the last one ends the
     * polling task. DownloadManager.remove cancels the system download. A journal not in the map
     * is ignored.
     */
    private void cancelDownload(Journal journal) {
        synchronized (lockObject) {
            if (mapJournalDownloadId.size() == 0) {
                return;
            }
            if (mapJournalDownloadId.containsKey(journal)) {
                long removingDownloadId = mapJournalDownloadId.remove(journal);
                downloadManager.remove(removingDownloadId);
            }
        }
    }

    private class DownloadManagerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //only handle download-complete broadcasts
            if (intent == null || intent.getAction() == null ||
                    !intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return;
            }
            // Defaults to -1 when the extra is missing, and that value matches no id stored in the
            // map.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            Log.d("Download: finished Journal downloadId " + downloadId);
            // Stays -1 when the query finds no row, for example for a removed download, so neither
            // branch below runs and nothing is reported.
            int downloadStatus = -1;
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                Journal currentJournal;
                // A successful journal is unpacked; a failed one leaves the map (ending its
                // polling) with the download error status. A failed banner is reported like a
                // finished one, whose unpacking then fails.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    currentJournal = getJournalByDownloadId(downloadId);
                    if (currentJournal != null) {
                        synchronized (lockObject) {
                            mapJournalDownloadId.remove(currentJournal);
                            // Called under the lock, so LanlemexService.downloadFinished runs
                            // while other threads are blocked on this map.
                            LanlemexService.downloadFinished(currentJournal);
                        }
                    } else if(downloadId == bannerLoadId) {
                        LanlemexService.bannerDownloadFinished(bannerInfo, true);
                    }
                } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                    currentJournal = getJournalByDownloadId(downloadId);
                    if (currentJournal != null) {
                        synchronized (lockObject) {
                            mapJournalDownloadId.remove(currentJournal);
                        }
                        // The error status is sent with progress 0 and outside the lock, unlike
                        // the success path.
                        LanlemexService.updateProgress(currentJournal.getId(), 0, Journal.STATUS_DOWNLOAD_ERROR);
                    } else if (downloadId == bannerLoadId) {
                        LanlemexService.bannerDownloadFinished(bannerInfo, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the first journal in insertion order whose stored id equals downloadId, or null.
     * containsValue relies on Long.equals, and the loop compares unboxed values.
     */
    private Journal getJournalByDownloadId(Long downloadId) {
        synchronized (lockObject) {
            if (mapJournalDownloadId.containsValue(downloadId)) {
                for (Map.Entry<Journal, Long> entry : mapJournalDownloadId.entrySet()) {
                    if (downloadId.longValue() == entry.getValue().longValue()) {
                        return entry.getKey();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sets up the request as a journal download does, but the id goes to bannerLoadId rather than
     * the map, so banners are never polled for progress and are reported only by the completion
     * receiver. bannerInfo is replaced before any check, so it changes even when the request is
     * refused.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean startBannerDownload(BannerInfo bannerInfo) {
        boolean success = false;
        this.bannerInfo = bannerInfo;
        DownloadManager.Request request
                = new DownloadManager.Request(Uri.parse(bannerInfo.getBannerUrl()));

        if (FileManager.getInstance().isDownloadDirExist() || FileManager.getInstance().createDownloadDir()) {

            try {
                request.setDestinationInExternalPublicDir(FileManager.getInstance().getJournalDownloadingDir()
                        , bannerInfo.getBannerZipFileName());
            } catch (IllegalStateException exp) {
                return success;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            synchronized (lockObject) {
                try {
                    bannerLoadId = downloadManager.enqueue(request);
                } catch (IllegalArgumentException exp) {
                    exp.printStackTrace();
                    return success;
                }
                success = true;
            }
        }
        return success;
    }
}
