/*
 * Startup flow for a single-journal build: it loads the stored journals and asks the server for a
 * fresh list when an update is due and a connection exists. It then picks the journal to open and,
 * if that journal is not yet on the device, downloads it under a progress dialog before handing it
 * to ActivityDisplayJournal and finishing. The service answers through the IGetDatabaseJournals
 * and LanlemexServiceCallback methods, and download progress arrives as local broadcasts taken by
 * DownloadBroadcastReceiver while the screen is resumed. The journal, journalToArchive,
 * progressDialog and downloadedJournalSize fields carry state from the choice dialog to those
 * broadcasts.
 */
package net.lanlemex.viewer.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

import java.util.Calendar;
import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.NetworkUtils;

public class SingleMagazineActivity extends SherlockFragmentActivity implements IGetDatabaseJournals, LanlemexServiceCallback
{
    private Journal journal;
    private ProgressDialog progressDialog;
    /**
     * Archive size in megabytes, never below 1; set when the progress dialog opens and used to
     * turn the percent into a megabyte count.
     */
    private int downloadedJournalSize;
    private DownloadBroadcastReceiver downloadReceiver;
    private List<Journal> dbJournals;

    /**
     * Journal that a newer one replaces after the user accepts the update; it is deleted only once
     * the new one has finished unpacking.
     */
    private Journal journalToArchive;

    @Override
    @SuppressLint("AppCompatMethod")
    public void onCreate(Bundle savedInstanceState)
    {
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_journal);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().hide();

        downloadReceiver = new DownloadBroadcastReceiver();


        // The answer arrives in onDatabaseJournalsLoaded.
        LanlemexService.getInstance().getJournalsFromDatabase(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Broadcasts sent while paused are not received; the receiver is unregistered again in
        // onPause.
        downloadReceiver.register();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onDatabaseJournalsLoaded(List<Journal> dbJournals)
    {
        // Kept for a failed server request, which then opens the stored journals.
        this.dbJournals = dbJournals;
        long lastJournalUpdate = Settings.getLastJournalUpdate();
        boolean needDownload;

        // The stored time is saved when a download finishes, so needDownload is true whenever the
        // clock now reads later than that: saved 1000, now 5000 gives true. The default value
        // means no download has finished yet.
        if (lastJournalUpdate != Settings.LAST_JOURNALS_UPDATE_DEFAULT_VALUE)
        {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            needDownload = lastJournalUpdate < currentTime;
        }
        else
        {
            needDownload = true;
        }

        // Without a connection the stored list is used at once, as it is when no update is due.
        if (needDownload && NetworkUtils.hasConnection())
        {
            LanlemexService.getInstance().getJournalsFromServer(this);
        }
        else
        {
            processJournals(dbJournals);
        }

    }

    @Override
    public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse)
    {
    }

    @Override
    public void onNetworkJournalsLoaded(ServerDataJournal serverData)
    {
        // No data means the server's answer could not be read, so the stored journals are used.
        processJournals(serverData != null ? serverData.getMap() : dbJournals);

    }

    @Override
    public void onNetworkJournalsLoadingFailed(LanlemexServiceCallback.Error error)
    {
        switch (error) {
            case NO_INTERNET_CONNECTION:
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.journal_list_cant_load),
                        Toast.LENGTH_LONG).show();
                break;
        }
        // An empty stored list leaves only the error toast and opens nothing.
        if (!dbJournals.isEmpty())
        {
            processJournals(dbJournals);
        }
    }

    private void processJournals(List<Journal> journals)
    {
        // An empty list only shows a toast. The loop keeps the last loaded journal in list order,
        // and the first element is treated as the newest: for [A not loaded, B loaded, C loaded]
        // the loaded one is C and the newest is A, so the user is asked about updating to A.
        int len = journals.size();
        
        if(len < 1)
            Toast.makeText(this, getString(R.string.journal_list_cant_load), Toast.LENGTH_LONG).show();
        else
        {
            Journal lastLoadedMagazine = null;  
            
            for(Journal j : journals)
            {
                if(j.isLoaded())
                    lastLoadedMagazine = j;
            }

            Journal lastJournal = journals.get(0);            
            determinateBehavior(lastLoadedMagazine, lastJournal);
        }
    }
    
    /**
     * With no loaded journal, the newest opens, or only a toast appears when there is none. A
     * loaded journal equal to the newest opens directly; otherwise the user chooses between it and
     * the newest.
     */
    private void determinateBehavior(Journal loadedJournal, Journal lastJournal)
    {
        if (loadedJournal == null)
        {
            if(lastJournal == null)
            {
                Toast.makeText(this, getString(R.string.no_journals_in_the_channel), Toast.LENGTH_LONG).show();
                
                journal = null;
            }
            else
            {
                journal = lastJournal;
                startMagazineLoad();
            }
        }
        else
        {
            journal = loadedJournal;
            
            if(loadedJournal.equals(lastJournal))
                startMagazineLoad();
            else
                askForUpdate(lastJournal);
        }
    }
    
    /**
     * Either the reader opens at once or the download starts, and onDownloadStatusUpdate takes
     * over as its broadcasts arrive.
     */
    private void startMagazineLoad()
    {
        // status 4 and 5: already downloaded, open directly
        if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED || journal.getDownloadStatus() == Journal.STATUS_UNZIPPED)
        {
            Intent intent = ActivityDisplayJournal.initActivity(journal, null);

            finish();
            startActivity(intent);
        }
        else
        {
            LanlemexService.getInstance().startJournalDownload(journal);
            showLoadingProgressDialog(journal);
        }
    }
    
    private void askForUpdate(final Journal lastJournal)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_journal_question);
        // Accepting marks the current journal for deletion and switches to the newer one;
        // cancelling opens the journal already set, the loaded one.
        builder.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SingleMagazineActivity.this.journalToArchive = SingleMagazineActivity.this.journal;
                SingleMagazineActivity.this.journal = lastJournal;
                startMagazineLoad();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startMagazineLoad();
            }
        });

        AlertDialog dialog = builder.create();
        // Not cancelable, so one of the two buttons must be chosen and loading always continues.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onDownloadStatusUpdate(long magId, int percent, int status)
    {
        // Only a download this screen started, and shows the dialog for, is followed.
        if(progressDialog != null && journal.getId() == magId)
        {
            // Status -2 closes the dialog and shows an error; status 5 means done.
            if(status == Journal.STATUS_DOWNLOAD_ERROR)
            {
                progressDialog.dismiss();
                Toast.makeText(SingleMagazineActivity.this, this.getString(R.string.toast_journal_download_error), Toast.LENGTH_SHORT).show();
            }
            else if(status != Journal.STATUS_UNZIPPED)
            {
                this.progressDialog.setProgress(percent);
                // Percent runs up to ProgressHelper.DONE, the dialog's max, while the megabyte
                // count reaches the full size at ProgressHelper.getStartUnpack(): if that returned
                // 80, percent 40 of a 20 MB archive gives 40 * 20 / 80 = 10.0 MB. The rounding
                // keeps one decimal.
                double progress = (double) percent * downloadedJournalSize / ProgressHelper.getStartUnpack();
                double current = Math.round(progress*10) / 10.0;
                
                // From the unpack point on, the message switches to unpacking; negative counts are
                // shown as 0.
                if(current >= downloadedJournalSize)
                    this.progressDialog.setMessage(this.getString(R.string.journals_view_adapter_unpacking));
                else
                {
                    current = current > 0 ? current : 0;
                    this.progressDialog.setMessage(this.getString(R.string.downlodDialogMessage) + " " + this.getString(R.string.journals_view_adapter_item_of, current, downloadedJournalSize));
                }
            }
            else
            {
                // Read by onDatabaseJournalsLoaded on the next start to decide on a server
                // request.
                Settings.saveLastJournalUpdate(Calendar.getInstance().getTimeInMillis());

                // The older journal is deleted only after the new one is fully ready, so a
                // download that ends in an error leaves it on the device.
                if(journalToArchive != null)
                {
                    LanlemexService.getInstance().deleteJournal(journalToArchive);
                    journalToArchive = null;
                }

                progressDialog.dismiss();
                // The reader stores the journal it gets, so it must carry the finished status.
                journal.setDownloadStatus((short) status);
                Intent intent = ActivityDisplayJournal.initActivity(journal, null);

                finish();
                startActivity(intent);
            }
        }
    }
    
    private void showLoadingProgressDialog(Journal journal)
    {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(R.string.downlodDialogTitle);
        
        // The size is divided down to megabytes; an archive that comes to 0 is counted as 1, so
        // the total shown is never zero.
        final int archiveSizeInMb = (int) (journal.getArchiveSize() / 1024 / 1024 + 0.5);
        downloadedJournalSize = archiveSizeInMb == 0 ? 1 : archiveSizeInMb;
        this.progressDialog.setMessage(this.getString(R.string.downlodDialogMessage) + " " + this.getString(R.string.journals_view_adapter_item_of, 0, downloadedJournalSize));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is set to the raw percent, so the bar is full at DONE.
        this.progressDialog.setMax(ProgressHelper.DONE);
        this.progressDialog.setCancelable(false);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // A null format hides the numeric counter beside the bar; the call exists only from
            // Honeycomb on.
            this.progressDialog.setProgressNumberFormat(null);
        }
        
        this.progressDialog.show();
    }
    
    private class DownloadBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final int percent = DownloadStatusUpdateIntent.getPercent(intent);
            final int status = DownloadStatusUpdateIntent.getStatus(intent);
            // Every status broadcast is passed on; onDownloadStatusUpdate drops those for other
            // journals or when no dialog is open.
            final long journalId = DownloadStatusUpdateIntent.getMagId(intent);

            SingleMagazineActivity.this.onDownloadStatusUpdate(journalId, percent, status);
        }

        public void register()
        {
            IntentFilter filter = DownloadStatusUpdateIntent.filter();
            // Only intents matching the filter from DownloadStatusUpdateIntent reach onReceive.
            LocalBroadcastManager.getInstance(SingleMagazineActivity.this).registerReceiver(this, filter);
        }
    }
}
