/*
 * Coordinates magazine journals between the server, the local database and device storage: it
 * fetches the journal list and banners, merges server journals into database rows, starts and
 * cancels downloads through a swappable download service, and unpacks finished archives in a
 * background task. Progress flows through the static updateProgress, which broadcasts a status
 * intent locally and writes the same status to the database on a dedicated handler thread. One
 * lazily created instance holds the download service, the database service, the map of running
 * unpacking tasks and the last banner listener, so static entry points such as downloadFinished
 * and bannerDownloadFinished reach that shared state through getInstance. When the newer download
 * implementation refuses a request, the service switches to the older one and retries once.
 */
package net.lanlemex.viewer.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.ServerSettings;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;
import net.lanlemex.viewer.utils.TwoPagesPerScreenUtil;

/**
 * Service that communicates with the server and database. Decides how to download files from Server.
 */
public class LanlemexService implements IJournalDownloadService {

    // server will return such code if user pays for the journal with coupons but password is incorrect
    public static final String COUPONS_ERROR_INCORRECT_PASSWORD = "-30";

    // server will return such code if user pays for the journal with coupons but the user is not found
    public static final String COUPONS_ERROR_NO_USER = "-34";

    /**
     * Created by the first getInstance call; static methods such as updateProgress and
     * startJournalUnpacking go through getInstance, so they create it if nothing has yet.
     */
    private static LanlemexService instance;

    /**
     * Set by getBannerInfo and read in bannerDownloadFinished, so only the most recent caller of
     * getBannerInfo receives onBannerLoaded; it stays null until getBannerInfo runs.
     */
    private LanlemexServiceCallback listener;

    /**
     * Fed into ServerSettings.buildServerUrl on each journal list fetch and replaced by its
     * result, so the previous URL is the input for the next build.
     */
    private String serverUrl;

    /**
     * Records which implementation journalDownloadService currently holds; the switch goes only
     * from NEW to OLD, so once OLD is set no further swap happens.
     */
    private DownloadImpl downloadImpl = DownloadImpl.NEW;
    private IJournalDownloadService journalDownloadService;
    private final LanlemexDBService lanlemexDBService;
    private final UnpackingHelper unpackingHelper;
    /**
     * Maps a journal id to its unpacking task so cancelJournalDownload can stop it;
     * startJournalUnpacking adds entries and onPostExecute removes them, and a second unpack of
     * the same id replaces the earlier entry.
     */
    private Map<Long, UnpackingTask> mapJournalIdUnpackingTask;

    /**
     * Runs database writes queued by updateProgress on one background thread, so they leave the
     * caller's thread and execute in the order they were posted.
     */
    private Handler workerHandler;

    enum DownloadImpl {
        NEW, OLD
    }

    /**
     * Picks the download implementation by platform level: Gingerbread and later start with the
     * new one, older devices with the old one built on the application context.
     */
    private LanlemexService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            journalDownloadService = new JournalDownloadServiceNewImpl();
            downloadImpl = DownloadImpl.NEW;
        } else {
            journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication
                    .getInstance());
            downloadImpl = DownloadImpl.OLD;
        }

        lanlemexDBService = new LanlemexDBService();

        unpackingHelper = new UnpackingHelper(MagazineApplication.getInstance());
        mapJournalIdUnpackingTask = new HashMap<>();

        // The thread must be started before getLooper is called, because an unstarted
        // HandlerThread has no looper to give the Handler.
        HandlerThread thread = new HandlerThread("UpdateProgressThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    /**
     * The first call builds the service together with its handler thread; every later call returns
     * that same object.
     */
    public static LanlemexService getInstance() {
        if (instance == null) {
            instance = new LanlemexService();
        }
        return instance;
    }

    /**
     * Result passed to onBannerLoaded, pairing the banner structure parsed from disk with the
     * BannerInfo it was read for.
     */
    public static class BannerResponse implements Serializable {
        private Banner banner;
        private BannerInfo bannerInfo;

        public Banner getBanner() {
            return banner;
        }

        public void setBanner(Banner banner) {
            this.banner = banner;
        }

        public BannerInfo getBannerInfo() {
            return bannerInfo;
        }

        public void setBannerInfo(BannerInfo bannerInfo) {
            this.bannerInfo = bannerInfo;
        }
    }

    /**
     * Resets and broadcasts the status first, then cancels the transfer and any unpacking task for
     * the same id, and last deletes the archive on a background task so file work stays off the
     * calling thread.
     */
    @Override
    public void cancelJournalDownload(final Journal journal) {
        updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
        journalDownloadService.cancelJournalDownload(journal);

        // cancel(true) makes the task's next checkIsCanceled return true, which reports
        // STATUS_NOT_DOWNLOADED once more from the task side.
        if (mapJournalIdUnpackingTask.containsKey(journal.getId()))
            mapJournalIdUnpackingTask.get(journal.getId()).cancel(true);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().deleteArchive(journal);
                return null;
            }
        }.execute();
    }

    /**
     * Logs analytics, marks the journal STATUS_STARTING_DOWNLOAD at its current progress, then
     * hands it to the download service; the method returns true whether or not the service
     * accepted it.
     */
    @Override
    public boolean startJournalDownload(Journal journal) {
        // статистика
        LanlemexAnalytics.journalDownloadStarted(journal.getCaption());

        updateProgress(journal.getId(), journal.getDownloadProgress(),
                Journal.STATUS_STARTING_DOWNLOAD);

        // скачиваем
        if (!journalDownloadService.startJournalDownload(journal)) {
            // A refusal from the new implementation swaps in the old one and calls this method
            // again; with OLD in place a second refusal is not retried, so the recursion goes at
            // most one level deep.
            if (downloadImpl == DownloadImpl.NEW) {
                journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication
                        .getInstance());
                downloadImpl = DownloadImpl.OLD;
                startJournalDownload(journal);
            }
        }
        return true;
    }

    /**
     * Reports a subscription from a background task: the start is purchaseTime in seconds and the
     * end is purchaseTime moved forward by the given number of calendar months, also in seconds.
     */
    public void sendSubriptionToServer(final String sku,
                                       final String subIdentifier, final long purchaseTime, final int months) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Request request = new Request();

                // вычисляем дату начала подписки
                Calendar cal = Calendar.getInstance();
                // Calendar.add with MONTH keeps the day of month but clamps it to the target
                // month's length instead of spilling into the following month.
                cal.setTimeInMillis(purchaseTime);
                // вычисляем дату окончания подписки
                cal.add(Calendar.MONTH, months);

                // переводим оба времени в секунды
                long startTimeUnix = purchaseTime / 1000;
                // Integer division drops the milliseconds, so a time of 1999 ms becomes 1 second.
                long finishTimeUnix = cal.getTimeInMillis() / 1000;

                request.sendSubriptionToServer(sku, subIdentifier,
                        String.valueOf(startTimeUnix),
                        String.valueOf(finishTimeUnix));
                return null;
            }
        }.execute();
    }

    /**
     * Called when an archive finishes downloading: records STATUS_DOWNLOADED at the unpack start
     * percentage, 75 in two-pages-per-screen mode and 150 otherwise, then begins unpacking.
     */
    public static void downloadFinished(Journal journal) {
        // начинаем распаковку результатов, либо не распакованных ранее, либо принудительных
        updateProgress(journal.getId(), ProgressHelper.getStartUnpack(),
                Journal.STATUS_DOWNLOADED);
        LanlemexService.startJournalUnpacking(journal);
    }

    /**
     * The task goes into the map before execute, so a cancel that arrives right after the start
     * can already find it.
     */
    private static void startJournalUnpacking(Journal journal) {
        Log.d("start journal unpacking: id : " + journal.getId());
        updateProgress(journal.getId(), ProgressHelper.getStartUnpack(), Journal.STATUS_UNZIPPING);

        // UnpackingTask is an inner class, so it is built from the singleton to share its
        // unpackingHelper and task map.
        UnpackingTask unpackingTask = LanlemexService.getInstance().new UnpackingTask(journal);
        LanlemexService.getInstance().mapJournalIdUnpackingTask.put(journal.getId(), unpackingTask);
        unpackingTask.execute();
    }

    @Override
    public void retryDownload() {
        journalDownloadService.retryDownload();
    }

    public void deleteJournal(final Journal journal) {
        // сбрасываем статус журнала
        updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);

        // удаляем загруженную (чтобы потом можно было скачать заново)
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().deleteMagazine(journal);
                return null;
            }
        }.execute();
    }

    /**
     * Local broadcast action sent once for each journal whose files deleteJournal removes.
     */
    public static final String JOURNAL_DELETED = "journal.service.journal.deleted";

    /**
     * Unzips one journal and, in two-pages-per-screen mode, resizes its pages; each stage reports
     * through onProgressUpdate with a code in values[0] and, for some codes, a percent in
     * values[1]. onProgressUpdate is called directly rather than through publishProgress, so those
     * updates run on the worker thread.
     */
    private class UnpackingTask extends AsyncTask<Void, Integer, Void> {
        private Journal journal;

        private static final int PROGRESS_UNZIPPING = 0;
        private static final int PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING = 1;
        private static final int PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED = 2;
        private static final int PROGRESS_DONE = 3;
        private static final int PROGRESS_CANCELED = 4;
        private static final int PROGRESS_ERROR = 5;

        public UnpackingTask(Journal journal) {
            this.journal = journal;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // checkIsCanceled between stages lets a cancel stop the work at the next stage
            // boundary instead of in the middle of a step.
            if (!checkIsCanceled()) {
                // выполняем распаковку Zip архива
                unpackingHelper.unzipJournal(journal, new ArchiveManager.IArchiveManagerListener() {

                    @Override
                    public void onUnzippingProgressChanged(int percents, Journal journal) {
                        // The unzip percent travels as values[1] and becomes the journal's
                        // progress under STATUS_UNZIPPING.
                        onProgressUpdate(PROGRESS_UNZIPPING, percents);
                    }
                });

                if (!checkIsCanceled()) {
                    // A null page list is reported as STATUS_DOWNLOAD_ERROR and ends the task
                    // without PROGRESS_DONE.
                    List<Page> pages = unpackingHelper.getJournalPages(journal);
                    if (pages == null) {
                        onProgressUpdate(PROGRESS_ERROR);
                    } else {
                        // если включен режим отображения двух страниц на весь экран то создадим еще лист
                        boolean useTwoSeparateLists = false;
                        // Without two-pages-per-screen support no page is resized here, and the
                        // task goes straight from unzipping to PROGRESS_DONE.
                        if (MagazineApplication.getInstance().isTwoPagesPerScreenSupported()) {
                            List<Page> pagesFor2PagesPerScreen = new ArrayList<>();
                            for (Page page : pages) {
                                // Each page is rebuilt through the Page copy constructor, so the
                                // second list holds its own Page objects before post-processing.
                                pagesFor2PagesPerScreen.add(new Page(page));
                            }

                            // теперь вызываем метод обработки второго листа
                            if (checkIsCanceled()) return null;
                            TwoPagesPerScreenUtil.TwoPagerPerScreenObject twoPagerPerScreenObject =
                                    TwoPagesPerScreenUtil.postProcessPages(pagesFor2PagesPerScreen);
                            // When postProcessPages returns null, the copied list is kept as it is
                            // and only that one list is processed.
                            if (twoPagerPerScreenObject != null) {
                                pagesFor2PagesPerScreen = twoPagerPerScreenObject.getPages();
                                useTwoSeparateLists = twoPagerPerScreenObject.isUseTwoSeparateLists();
                            }

                            onProgressUpdate(PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING);
                            if (checkIsCanceled()) return null;

                            // до 120 процентов - распаковка, от 120 до 200 - обработка страниц
                            // журнала: сначала pages, потом страницы для режима двух страниц
                            double progressLength = ProgressHelper
                                    .START_CREATE_THUMBNAILS_AND_RESIZING_LENGTH_2PPS_MODE;
                            double perPageProgress;

                            if (useTwoSeparateLists) {
                                // The 80-point band from 120 to 200 is split evenly over every
                                // page processed: 10 original pages plus 6 two-page entries give
                                // 80 / 16 = 5 points each, and a single list of 8 pages gives 10
                                // points each.
                                perPageProgress = progressLength / (pages.size() + pagesFor2PagesPerScreen.size());
                            } else {
                                perPageProgress = progressLength / pagesFor2PagesPerScreen.size();
                            }

                            // обрабатываем страницы
                            if (checkIsCanceled()) return null;
                            int start2PPSIndex = ProgressHelper
                                    .START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE;

                            if (useTwoSeparateLists) {
                                // Holds the percent sent for the last original page, so the second
                                // loop continues from there instead of restarting at 120.
                                int progressAfterFirstIteration = 0;
                                for (int i = 0; i < pages.size(); i++) {
                                    if (checkIsCanceled()) return null;

                                    Page page = pages.get(i);
                                    unpackingHelper.initScaledBackgroundAndResize(journal, page);

                                    // With start 120 and 5 points per page, page 0 sends 120 and
                                    // page 3 sends 135; the int cast truncates fractional steps.
                                    int progressToSend = start2PPSIndex +
                                            (int) (i * perPageProgress);
                                    onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED,
                                            progressToSend);
                                    // Continuing the example, the last of 10 pages sends 165, and
                                    // the 6 two-page entries then send 165 through 190; 200 is
                                    // reached only by PROGRESS_DONE.
                                    if (i == pages.size() - 1) progressAfterFirstIteration = progressToSend;
                                }

                                // обрабатываем страницы для режима двух страниц
                                for (int i = 0; i < pagesFor2PagesPerScreen.size(); i++) {
                                    if (checkIsCanceled()) return null;

                                    Page page = pagesFor2PagesPerScreen.get(i);
                                    unpackingHelper.initScaledBackgroundAndResize(journal, page);

                                    int progressToSend = progressAfterFirstIteration +
                                            (int) (i * perPageProgress);
                                    onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED,
                                            progressToSend);
                                }
                            } else {
                                // With a single list only the post-processed copies are resized;
                                // the original pages are left as unzipped.
                                for (int i = 0; i < pagesFor2PagesPerScreen.size(); i++) {
                                    if (checkIsCanceled()) return null;

                                    Page page = pagesFor2PagesPerScreen.get(i);
                                    unpackingHelper.initScaledBackgroundAndResize(journal, page);

                                    int progressToSend = start2PPSIndex +
                                            (int) (i * perPageProgress);
                                    onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED,
                                            progressToSend);
                                }
                            }
                        }

                        // распаковка завершена
                        onProgressUpdate(PROGRESS_DONE);
                    }
                }
            }

            return null;
        }

        /**
         * Besides answering, every call that finds the task cancelled reports PROGRESS_CANCELED,
         * which resets the journal to 0 percent and STATUS_NOT_DOWNLOADED.
         */
        private boolean checkIsCanceled() {
            boolean isCancelled = isCancelled();
            if (isCancelled)
                onProgressUpdate(PROGRESS_CANCELED);
            return isCancelled;
        }

        /**
         * Turns task codes into journal statuses: unzipping, resize start and per-page codes keep
         * STATUS_UNZIPPING with a percent, and these and PROGRESS_DONE are skipped once cancelled,
         * while CANCELED and ERROR reset progress to 0 in every case.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            switch (values[0]) {
                case PROGRESS_UNZIPPING:
                    if (!isCancelled())  // проверка для того чтобы не продолжить после удаления,
                        // например после ошибки расспаковки
                        updateProgress(journal.getId(), values[1], Journal.STATUS_UNZIPPING);
                    break;
                case PROGRESS_DONE:
                    if (!isCancelled()) {
                        LanlemexAnalytics.journalDownloadFinished(journal.getCaption());
                        // DONE is 200, the top of the progress scale used by ProgressHelper.
                        updateProgress(journal.getId(), ProgressHelper.DONE, Journal.STATUS_UNZIPPED);
                    }
                    break;
                case PROGRESS_CANCELED:
                    updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
                    break;
                case PROGRESS_ERROR:
                    updateProgress(journal.getId(), 0, Journal.STATUS_DOWNLOAD_ERROR);
                    break;
                case PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING:
                    if (!isCancelled())
                        updateProgress(journal.getId(), ProgressHelper
                                .START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE,
                                Journal.STATUS_UNZIPPING);
                    break;
                case PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED:
                    if (!isCancelled())
                        updateProgress(journal.getId(), values[1], Journal.STATUS_UNZIPPING);
                    break;
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so this removal happens only after a
         * run that was not cancelled.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // удаляем из мэпа информацию о том что журнал обрабатывается
            mapJournalIdUnpackingTask.remove(journal.getId());
        }
    }

    /**
     * Static so download implementations and tasks can report without holding the service;
     * listeners get the broadcast at once, while the database receives the same id, percent and
     * status later on workerHandler.
     */
    public static void updateProgress(final long id,
                                      final int donePercent, final short status) {
        Intent intent = DownloadStatusUpdateIntent.build(id, donePercent, status);
        LocalBroadcastManager.getInstance(MagazineApplication.getInstance()).sendBroadcast(intent);

        // обновляем БД в фоновом потоке
        getInstance().workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UpdateProgressThread; because writes are applied in post order, the
                // last status posted for a journal is the one stored.
                getInstance().lanlemexDBService.updateJournalStatusAndBytes(
                        id, donePercent, status);
            }
        });
    }

    /**
     * Reads the database on a background task and hands the list to the listener in onPostExecute;
     * in viewer builds with no signed-in user that list is empty.
     */
    public void getJournalsFromDatabase(final IGetDatabaseJournals listener) {
        new AsyncTask<Void, Void, List<Journal>>() {
            @Override
            protected List<Journal> doInBackground(Void... params) {
                return getJournalsFromDatabase();
            }

            @Override
            protected void onPostExecute(List<Journal> journals) {
                super.onPostExecute(journals);
                listener.onDatabaseJournalsLoaded(journals);
            }
        }.execute();
    }

    /**
     * Clears storage first, then resets each journal from getJournalsFromDatabase to 0 percent and
     * STATUS_NOT_DOWNLOADED; each reset is broadcast and queued for the database, and in viewer
     * builds only the current user's journals are reset.
     */
    public void markAllJournalsAsNewAndClearSdCard() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().clearSDCard();

                List<Journal> journals = getJournalsFromDatabase();
                for (Journal journal : journals) {
                    updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Viewer builds return only the current user's journals, or an empty list when no username is
     * stored; other builds return every journal in the database.
     */
    private List<Journal> getJournalsFromDatabase() {
        // при обычном использовании извлекаем все журналы, но при использовании в качестве
        // приложения-просматривателя, только журналы пользователя
        List<Journal> result;

        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            String currentUsername = Settings.getCurrentUsername();
            result = currentUsername == null ? Collections.<Journal>emptyList() :
                    lanlemexDBService.getUserJournals(currentUsername);
        } else {
            result = lanlemexDBService.getAllJournals();
        }

        return result;
    }

    /**
     * Delivers on the main thread: a failed connectivity check maps to NO_INTERNET_CONNECTION,
     * otherwise the fetched data is passed to onNetworkJournalsLoaded and may be null.
     */
    public void getJournalsFromServer(final LanlemexServiceCallback listener) {
        new AsyncTask<Void, Void, ServerJournals>() {

            @Override
            protected ServerJournals doInBackground(Void... params) {
                ServerJournals serverJournals = new ServerJournals();

                // проверяем связность
                if (NetworkUtils.noConnection(MagazineApplication.getInstance(),
                        "http://api.service.example/api/v2/ping")) {
                    // no connection
                    serverJournals.setStatus(ServerJournals.STATUS_FAILED);
                }

                // The status set above, not whether this data is null, decides which callback runs
                // in onPostExecute.
                serverJournals.setServerDataJournal(getJournalsFromServer());
                return serverJournals;
            }

            @Override
            protected void onPostExecute(ServerJournals serverJournals) {
                super.onPostExecute(serverJournals);

                if (serverJournals.getStatus() == ServerJournals.STATUS_FAILED) {
                    listener.onNetworkJournalsLoadingFailed(LanlemexServiceCallback.Error.NO_INTERNET_CONNECTION);
                } else {
                    listener.onNetworkJournalsLoaded(serverJournals.getServerDataJournal());
                }
            }
        }.execute();
    }

    /**
     * Carries the connectivity verdict and the server data from doInBackground to onPostExecute;
     * status starts as STATUS_OK until a failed check changes it.
     */
    private class ServerJournals {

        public static final int STATUS_OK = 0;
        public static final int STATUS_FAILED = 1;

        private int status;
        private ServerDataJournal serverDataJournal;

        public ServerJournals() {
            this.status = ServerJournals.STATUS_OK;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ServerDataJournal getServerDataJournal() {
            return serverDataJournal;
        }

        public void setServerDataJournal(ServerDataJournal serverDataJournal) {
            this.serverDataJournal = serverDataJournal;
        }
    }

    /**
     * Stores the listener, then fetches banner info from the server when reachable and saves it to
     * the database, falling back to the stored record otherwise. If the banner's structure file
     * already exists it is parsed without unzipping, otherwise startBannerDownload runs; with no
     * banner info at all, the listener is not called.
     */
    public void getBannerInfo(final LanlemexServiceCallback listener) {
        this.listener = listener;

        new AsyncTask<Void, Void, BannerInfo>() {
            @Override
            protected BannerInfo doInBackground(Void... params) {
                BannerInfo bannerInfo;

                if (!NetworkUtils.noConnection(MagazineApplication.getInstance(),
                        "http://api.service.example/api/v2/ping")) {
                    bannerInfo = getBannersFromServer();
                    if (bannerInfo != null) {
                        lanlemexDBService.addBannerInfo(bannerInfo);
                        return bannerInfo;
                    }
                }

                // нет сети или сервер не вернул баннер - берем из БД
                bannerInfo = getBannersFromDB();
                return bannerInfo;
            }

            @Override
            protected void onPostExecute(BannerInfo bannerInfo) {
                super.onPostExecute(bannerInfo);
                if (bannerInfo != null) {

                    // Built the same way as in bannerDownloadFinished; both paths must stay
                    // identical, or the existence check and the parser look at different files.
                    String pathToBannerStructure = FileManager.getInstance().getBannersDirectory() +
                            bannerInfo.getBannerId() + File.separator +
                            bannerInfo.getBannerUnzipFileName() +
                            BannerInfo.BANNER_STRUCTURE_FILENAME;

                    if (new File(pathToBannerStructure).exists()) {
                        LanlemexService.bannerDownloadFinished(bannerInfo, false);
                    } else {
                        startBannerDownload(bannerInfo);
                    }
                }
            }


        }.execute();
    }

    /**
     * Static so download code can call it without the service; shouldUnzip false reuses files
     * already on disk. A ZipException or a missing structure file yields a null response, which
     * the listener still receives.
     */
    public static void bannerDownloadFinished(final BannerInfo bannerInfo,
                                                final boolean shouldUnzip) {

        new AsyncTask<Void, Void, BannerResponse>() {
            @Override
            protected BannerResponse doInBackground(Void... params) {
                try {
                    if (shouldUnzip) {
                        FileManager.getInstance().unzipBanner(bannerInfo);
                    }
                    String pathToBannerStructure = FileManager.getInstance().getBannersDirectory() +
                            bannerInfo.getBannerId() + File.separator +
                            bannerInfo.getBannerUnzipFileName() +
                            BannerInfo.BANNER_STRUCTURE_FILENAME;

                    Banner banner = MagazineListParser.parseBanner(
                            new FileReader(pathToBannerStructure));

                    BannerResponse response = new BannerResponse();
                    response.setBanner(banner);
                    response.setBannerInfo(bannerInfo);
                    return response;
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(BannerResponse bannerResponse) {
                super.onPostExecute(bannerResponse);

                // Only the listener from the latest getBannerInfo call is notified; with none set
                // the result is dropped.
                if (LanlemexService.getInstance().listener != null) {
                    LanlemexService.getInstance().listener.onBannerLoaded(bannerResponse);
                }
            }
        }.execute();

    }

    /**
     * Has three outcomes: no JSON gives null and loads the server configuration from the database;
     * a coupon error code gives a ServerDataJournal carrying only that code; otherwise parsed data
     * has its parameters saved and its journal list replaced by the merged list, and a parse
     * failure gives null.
     */
    private ServerDataJournal getJournalsFromServer() {
        serverUrl = ServerSettings.buildServerUrl(serverUrl);

        Request req = new Request();
        String json = req.getMagazinesList(serverUrl);

        ServerDataJournal serverDataJournal;
        if (json == null) {
            Log.e("Incorrect data from server: " + json);
            // если данных с сервера нет, инициализируем настройки сервера из БД
            List<ServerConfig> serverConfigList = lanlemexDBService.getServerConfigList();
            ServerConfiguration.getInstance().init(serverConfigList);

            serverDataJournal = null;
        } else if (COUPONS_ERROR_INCORRECT_PASSWORD.equals(json) ||
                   COUPONS_ERROR_NO_USER.equals(json)) {
            // сервер вернул код ошибки купонов
            serverDataJournal = new ServerDataJournal();
            // The raw code, COUPONS_ERROR_INCORRECT_PASSWORD or COUPONS_ERROR_NO_USER, is stored
            // unchanged as the error.
            serverDataJournal.setError(json);
        } else {
            String currentUsername = Settings.getCurrentUsername();
            serverDataJournal = MagazineListParser.parse(json, currentUsername);
            if (serverDataJournal == null) {
                serverDataJournal = null;
            } else {
                // если не произошло ошибок, тогда сохраняем все данные о серверных настройках
                lanlemexDBService.addServerConfigList(serverDataJournal.getParameters());

                // The merge gives server journals their database ids and local download state
                // before the list reaches callers.
                List<Journal> mergeList = mergeServerJournalsWithDatabaseJournals(
                        serverDataJournal.getMap());
                serverDataJournal.setMap(mergeList);
            }
        }

        return serverDataJournal;
    }

    /**
     * Returns whatever parseBannerInfo makes of the response; getBannerInfo treats a null result
     * as a signal to use the database copy.
     */
    private BannerInfo getBannersFromServer() {
        String serverUrl = ServerSettings.buildServerUrlForBanner();
        Request req = new Request();
        String json = req.getBanners(serverUrl);
        return MagazineListParser.parseBannerInfo(json);
    }

    public BannerInfo getBannersFromDB() {
        return lanlemexDBService.getBannerInfo();
    }

    /**
     * Same one-time fallback from the new to the old implementation as startJournalDownload, and
     * likewise returns true either way.
     */
    @Override
    public boolean startBannerDownload(BannerInfo bannerInfo) {
        if (!journalDownloadService.startBannerDownload(bannerInfo)) {
            if (downloadImpl == DownloadImpl.NEW) {
                journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication
                        .getInstance());
                downloadImpl = DownloadImpl.OLD;
                startBannerDownload(bannerInfo);
            }
        }
        return true;
    }

    /**
     * Объединяет список журналов, полученных с сервера, со списком журналов из БД
     */
    private List<Journal> mergeServerJournalsWithDatabaseJournals(List<Journal> serverJournals) {
        // With an empty journal table, every server journal is inserted and the returned list is
        // used. Otherwise server journals equal to a database journal take over its id, bytes,
        // status, directory and purchased flag and are updated, and those with a changed published
        // date also lose their files; unmatched server journals are inserted, and leftover
        // database-only journals are kept or deleted below.
        List<Journal> resultList;
        if (lanlemexDBService.getJournalsCount() > 0) {
            resultList = new ArrayList<>();

            // получаем журналы из базы данных
            List<Journal> databaseJournals = getJournalsFromDatabase();

            // вспомогательные списки для массового обновления базы данных и проч.
            List<Journal> journalsForUpdate = new ArrayList<>();
            List<Journal> journalsForAdd = new ArrayList<>();

            // список журналов, который нет на сервере и их надо удалить, либо в связи с этим изменить
            // статусы
            List<Journal> journalsForDelete = new ArrayList<>();

            // список журналов, удаляемых из сервера
            List<Journal> journalsDeleted = new ArrayList<>();

            // обработка журналов с сервера
            for (Journal serverJournal : serverJournals) {
                // флаг, указывающий что этого журнала нет в базе данных
                boolean isNew = true;

                // The isNew guard ends the scan at the first match, so removing that journal from
                // databaseJournals inside the loop cannot skip an element.
                for (int i = 0; i < databaseJournals.size() && isNew; i++) {
                    Journal databaseJournal = databaseJournals.get(i);

                    if (serverJournal.equals(databaseJournal)) {
                        isNew = false;

                        // тут у нас два варианта: журнал не изменился, тогда ничего не делаем;
                        // журнал изменился, тогда ставим что его надо удалить
                        if (!serverJournal.getPublishedDate().equals(databaseJournal
                                .getPublishedDate())) {
                            // добавляем в список на удаления
                            journalsDeleted.add(databaseJournal);
                        }

                        // переносим данные журнала из БД в серверный журнал
                        serverJournal.setId(databaseJournal.getId());

                        // Local download state wins over the server copy, so progress and files
                        // survive a refresh of the list.
                        serverJournal.setDownloadedBytes(databaseJournal.getDownloadedBytes());

                        serverJournal.setDownloadStatus(databaseJournal.getDownloadStatus());
                        serverJournal.setSaveDirectory(databaseJournal.getSaveDirectory());
                        serverJournal.setPurchased(databaseJournal.isPurchased());

                        journalsForUpdate.add(serverJournal);

                        // убираем найденный журнал из списка журналов БД
                        databaseJournals.remove(databaseJournal);
                    }
                }

                if (isNew) {
                    journalsForAdd.add(serverJournal);
                }
            }

            // обработка оставшихся журналов
            boolean isRegionsSupported = BuildConfiguration.isRegionsSupported;
            // i advances only when a journal is kept, because remove shifts the following journals
            // down into position i.
            for (int i = 0; i < databaseJournals.size(); ) {
                Journal databaseJournal = databaseJournals.get(i);

                // удаляем незагруженные журналы, а при поддержке регионов - все оставшиеся
                if ((!databaseJournal.isLoaded() && !isRegionsSupported) ||
                    (databaseJournal.isLoaded() && isRegionsSupported) ||
                    (!databaseJournal.isLoaded() && isRegionsSupported)) {
                    // The three clauses cover every case except a loaded journal with regions off:
                    // with regions off a loaded journal stays and an unloaded one is deleted, and
                    // with regions on every leftover is deleted.
                    journalsForDelete.add(databaseJournal);
                    databaseJournals.remove(databaseJournal);
                } else {
                    // только тут, т.к. потом идет удаление и соотв список сокращается
                    i++;
                }
            }

            // добавление журналов в результирующий список
            resultList.addAll(serverJournals);

            // оставшиеся журналы из БД переносятся в результирующий список
            resultList.addAll(databaseJournals);

            // удаленные журналы отдельно
            journalsDeleted.addAll(journalsForDelete);

            // Without region support, deleted journals still appear in the returned list after the
            // server and kept journals; with it they are left out.
            if (!isRegionsSupported) {
                // без поддержки регионов добавляем и журналы, помеченные для удаления
                resultList.addAll(journalsForDelete);
            }

            // обновляем БД
            lanlemexDBService.deleteJournals(journalsForDelete);
            lanlemexDBService.addJournalsAndSetId(journalsForAdd);
            lanlemexDBService.updateJournals(journalsForUpdate);

            // journalsDeleted now holds both republished journals and every deleted leftover, so
            // all of them have their files removed.
            deleteJournal(resultList, databaseJournals, journalsDeleted);
        } else {
            // журналов в БД нет - добавляем все серверные журналы и получаем список с ID
            resultList = lanlemexDBService.addJournalsAndSetId(serverJournals);
        }

        return resultList;
    }

    /**
     * Removes the files of the journals that left the server or were published again, so a new
     * edition is downloaded anew, and tells an open reader, which then closes.
     */
    private void deleteJournal(List<Journal> source, List<Journal> onlyDatabaseJournals,
                               List<Journal> deletedJournals) {
        // Only journals with a save directory have files, so only they trigger a removal and a
        // JOURNAL_DELETED broadcast, one per journal.
        for (Journal journal : deletedJournals) {
            if (journal.getSaveDirectory() != null) {
                FileManager.getInstance().deleteMagazine(journal);
                LocalBroadcastManager.getInstance(MagazineApplication.getInstance()).sendBroadcast(new Intent(JOURNAL_DELETED));
            }
        }
    }

}
