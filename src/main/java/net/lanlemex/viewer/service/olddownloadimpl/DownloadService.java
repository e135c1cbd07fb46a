/*
 * Cancels any pending retry alarm, makes itself the progress listener and downloads the head of
 * DownloadManager's queue. An IOException schedules a new alarm through
 * DownloadManager.retryDownload so the download resumes later; other exceptions are only logged.
 * Progress and finish callbacks go to LanlemexService as static calls.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.utils.Log;

/**
 * Runs one queued download per intent on the IntentService worker thread and forwards progress to
 * LanlemexService.
 */
public class DownloadService extends IntentService implements ILoadProgressListener {
	
	  public DownloadService() {
	    super("DownloadService");
	  }

	  @Override protected void onHandleIntent(Intent intent) {
	    boolean hasTasks = DownloadManager.getInstance().hasTasks();
	    // An intent that finds the queue empty does nothing, which also keeps tryDownloadNext from
	    // reading an empty list.
	    if (hasTasks) {
	      download();
	    }
	  }

	  private void download() {
	    final DownloadManager downloadManager = DownloadManager.getInstance();
	    // The pending alarm is cleared before starting, so it does not queue another attempt while
	    // this one runs.
	    downloadManager.stopRetryDownload();
	    downloadManager.setOnProgressUpdateListener(this);

	    try {
	      downloadManager.tryDownloadNext();
	      Log.d("All downloaded");
	    } catch (IOException e) {
	      Log.i(e);
	      // Retries after the receiver's default 5000 ms delay.
	      downloadManager.retryDownload();
	    } catch (Exception e) {
	        Log.e(e);
	    }
	  }


	  public static Intent build(Context context) {
	    return new Intent(context, DownloadService.class);
	  }

	@Override
	public void updateProgress(long id, int progress, short status) {
		LanlemexService.updateProgress(id, progress, status);
		
	}

	@Override
	public void onDownloadFinished(Journal task) {
		LanlemexService.downloadFinished(task);
	}

	@Override
	public void onBannerDownloadFinished(BannerInfo task) {
		LanlemexService.bannerDownloadFinished(task, true);	
	}
}
