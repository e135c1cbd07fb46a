/*
 * A singleton that downloads queued journals and banners one at a time over URLConnection.
 * Journals are cloned when queued. They resume from their saved byte count with an HTTP Range
 * header, are written into a RandomAccessFile archive and report throttled progress. Banners
 * always start from zero and go to a file in the downloading directory. Cancelling a journal puts
 * it in canceledTasks, which the loop and tryDownload check between steps before resetting it.
 * Finishes and progress go to the one listener set by setOnProgressUpdateListener; with no
 * listener, finished tasks are neither reported nor removed from the queue.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.Log;

public class DownloadManager implements ArchiveManager.IArchiveManagerListener {
	  /**
	   * Bytes per journal read; the last chunk is cut to what remains of the archive.
	   */
	  private static final int BUFFER_SIZE = 1024;
	  /**
	   * Read timeout in milliseconds; a stalled read throws an IOException, which DownloadService
	   * turns into a retry.
	   */
	  private static final int CONNECTION_READ_TIMEOUT = 5000;
	  /**
	   * Reads between progress checks: 500 reads of up to 1024 bytes is up to 512000 bytes.
	   */
	  private static final int MAX_COUNT = 500;

	  /**
	   * Volatile so the double-checked lock in getInstance publishes a fully built instance.
	   */
	  private static volatile DownloadManager instance;

	  /**
	   * Also serves as the lock for adding to and removing from the queue.
	   */
	  private final List<IDownloadableObject> tasksQueue = new ArrayList<IDownloadableObject>();
	  /**
	   * Journals cancelled while downloading; an entry is dropped when the journal is queued again
	   * or after tryDownload resets it.
	   */
	  private List<IDownloadableObject> canceledTasks = new ArrayList<IDownloadableObject>();

	  private LanlemexDBService journalDBService = new LanlemexDBService();

	  private ILoadProgressListener loadProgressListener;

	  private Context context;
	  private final AlarmManager alarmManager;

	  public static DownloadManager getInstance() {
	    // The volatile field is read only once on the fast path, when the instance already exists.
	    DownloadManager localInstance = instance;
	    if (localInstance == null) {
	      synchronized (DownloadManager.class) {
	        localInstance = instance;
	        if (localInstance == null) {
	          instance = localInstance = new DownloadManager();
	        }
	      }
	    }
	    return localInstance;
	  }

	  private DownloadManager() {
	    // The application context is used, so the singleton holds no Activity.
	    context = MagazineApplication.getInstance();
	    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  }

	  public void addToQueue(IDownloadableObject objectToDownload) {
	    synchronized (tasksQueue) {
	      // Queuing a journal again clears an earlier cancel, so it is not stopped at once.
	      canceledTasks.remove(objectToDownload);
	      if (objectToDownload.isJournal()) {
	        Journal journal = (Journal) objectToDownload;
	        // The queue holds a clone, so the bytes and status changed during the download are on
	        // the clone and not on the caller's object.
	        tasksQueue.add(journal.clone());
	      } else {
	        tasksQueue.add(objectToDownload);
	      }
	    }
	  }

	  public void removeFromQueue(IDownloadableObject objectToRemove) {
	    synchronized (tasksQueue) {
	      tasksQueue.remove(objectToRemove);
	    }
	}

	  public boolean hasTasks() {
	    return !tasksQueue.isEmpty();
	  }

	  /**
	   * Takes the head of the queue without removing it, so the caller must check hasTasks first;
	   * the finish paths remove it.
	   */
	  public void tryDownloadNext() throws Exception {
	    tryDownload(tasksQueue.get(0));
	  }

	  public void tryDownload(IDownloadableObject downloadableObject) throws Exception {
		Log.d("Starting download");
	    if (downloadableObject.isJournal()) {
	      Journal journal = (Journal) downloadableObject;

	      // Holding the journal's lock keeps the restore, download and reset steps for one journal
	      // from overlapping.
	      synchronized (journal) {
	        if (journal.getDownloadedBytes() == 0) {
	          // loadProgressAndStatus sets only progress and status, so with zero bytes the check
	          // below still clears the save directory and the download starts fresh.
	          loadProgressAndStatus(journal);
	        }
	        final long downloadedBytes = journal.getDownloadedBytes();
	        if (downloadedBytes == 0) {
	          journal.setSaveDirectory(null);
	        }

	        if (!isCanceled(journal)) {
	          // If every byte is already saved, for example 2048 of 2048, the network is skipped
	          // and the journal moves straight to unpacking.
	          if (downloadedBytes != journal.getArchiveSize()) {
	            continueDownload(journal, downloadedBytes);
	          } else {
	            journal.setDownloadStatus(Journal.STATUS_DOWNLOADED);
	            journal.setDownloadProgress(ProgressHelper.getStartUnpack());
	            updateProgress(0, journal);
	          }
	        }

	        if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED &&
	            !isCanceled(journal)) {
	          if (loadProgressListener != null) {
	        	Log.d("Loading end: loadProgressListener.onDownloadFinished(task)");
	            removeFromQueue(journal);
	            loadProgressListener.onDownloadFinished(journal);
	          }
	        }

	        if (isCanceled(journal)) {
	          // Taken out of canceledTasks first, so the updateProgress call below reaches the
	          // listener with progress 0 and the not-downloaded status.
	          canceledTasks.remove(journal);
	          removeFromQueue(journal);
	          journal.setDownloadedBytes(0);
	          journal.setDownloadStatus(Journal.STATUS_NOT_DOWNLOADED);
	          updateProgress(0, journal);
	        }
	      }
	    } else {
	      // Banners always download from zero; downloading() reports their finish.
	      continueDownload(downloadableObject, 0);
	    }
	  }

	  private void continueDownload(IDownloadableObject downloadableObject, long previousBytesCount) throws Exception {
	    InputStream inputStream = null;
	    try {
	      URL url = downloadableObject.getDownloadableUrl();
	      URLConnection urlConnection = url.openConnection();
	      urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);
	      // For example, with 3072 bytes already saved the request asks for "bytes=3072-".
	      if (previousBytesCount > 0 && downloadableObject.isJournal()) {
	        // resume only applies to journals
	    	urlConnection.setRequestProperty("Range", "bytes=" + previousBytesCount + "-");
	      }

	      inputStream = urlConnection.getInputStream();

	      boolean loading = true;
	      if (downloadableObject.isJournal()) {
	        if (!isCanceled(downloadableObject)) {
	          Journal journal = (Journal) downloadableObject;
	          journal.setDownloadStatus(Journal.STATUS_DOWNLOADING);
	          journal.updateDownloadProgress();
	        } else {
	          // A journal cancelled before streaming writes nothing and returns quietly.
	          loading = false;
	        }
	      }

	      if (loading) {
	        downloading(downloadableObject, inputStream);
	      }
	    } catch (IOException e) {
	        // The IOException is rethrown unless the object was cancelled; DownloadService answers
	        // it by scheduling a retry alarm.
	        Log.d(e);
	        if (!isCanceled(downloadableObject)) {
	        	throw e;
	        }
	    } catch (Exception e) {
	        Log.e(e);
	        // Other exceptions also reach DownloadService, which only logs them and schedules no
	        // retry.
	        if (!isCanceled(downloadableObject)) {
	            throw e;
		    }
	    } finally {
	      try {
	        if (inputStream != null) inputStream.close();
	      } catch (IOException e) {
	        Log.e(e);
	      }
	    }
	  }
	
	  private void downloading(IDownloadableObject downloadableObject,
			InputStream is) throws IOException {
		  Log.i("Start Download archive");

		  if (!downloadableObject.isJournal()) {
		      BannerInfo bannerInfo = (BannerInfo) downloadableObject;
		      // The directory must exist before FileOutputStream creates the banner file inside
		      // it.
		      FileManager.getInstance().createDownloadDir();
		      File file = new File(Environment.getExternalStorageDirectory() +
		        FileManager.getInstance().getJournalDownloadingDir(), bannerInfo.getBannerZipFileName());
		      FileOutputStream fos = new FileOutputStream(file);
		      try {
		        BufferedInputStream in = new BufferedInputStream(is);
		        // Banner data is copied in 10 KB chunks; a failed write ends the download.
		        byte[] data = new byte[10240];
		        int size;
		        while ((size = in.read(data)) != -1) {
		          try {
		            fos.write(data, 0, size);
		          } catch (IOException e) {
		            e.printStackTrace();
		            throw e;
		          }
		        }
		      } finally {
		        fos.close();
		      }
		      if (loadProgressListener != null) {
		        removeFromQueue(downloadableObject);
		        loadProgressListener.onBannerDownloadFinished(bannerInfo);
		      }
	    } else {
	      Journal magazine = (Journal) downloadableObject;

	      // The archive file comes from FileManager.
	      RandomAccessFile saveFile = FileManager.getInstance().getArchiveFile(magazine);
	      Journal task = (Journal) downloadableObject;
	      try {
	        if (task.getDownloadedBytes() > 0) {
	          // Seeking to the saved count lines the file up with the Range request, so the
	          // resumed bytes follow the data already saved.
	          saveFile.seek(task.getDownloadedBytes());
	        }

	        byte[] buffer;
	        short counter = 0;
	        int previousProgress = 0;
	        int bytesRead;
			boolean end = false;
	        final long archiveSize = task.getArchiveSize();
	        while (!end && !isCanceled(task)) {
	          final long downloadedBytes = task.getDownloadedBytes();
	          // The buffer never reaches past the archive size; with size 2500 and 2048 saved it
	          // holds 452 bytes. With nothing left it is empty, the read returns 0 and the loop
	          // ends.
	          if (archiveSize - downloadedBytes > BUFFER_SIZE) {
	            buffer = new byte[BUFFER_SIZE];
	          } else {
	            buffer = new byte[(int) (archiveSize - downloadedBytes)];
	          }

	          // A read of zero or -1 ends the loop; a stream that ends short of the archive size
	          // is a broken transfer below.
	          bytesRead = is.read(buffer);

	          //end
	          if (bytesRead <= 0) {
	            end = true;
	            continue;
	          }

	          saveFile.write(buffer, 0, bytesRead);
	          // The count grows only after the write succeeds, so it matches what is in the file.
	          task.addDownloadedBytes(bytesRead);

	          counter++;

	          // Progress is recomputed only every MAX_COUNT reads and reported only when it has
	          // risen, which limits listener calls.
	          if (counter >= MAX_COUNT) {
	            final int progress = task.updateDownloadProgress();
	            if (progress > previousProgress) {
	              updateProgress(progress, task);
	              previousProgress = progress;
	            }
	            counter = 0;
	          }

	          // The loop stops at exactly the archive size without waiting for the stream to end.
	          if (task.getDownloadedBytes() == archiveSize) {
	        	  end = true;
	          }
	        }
	      } finally {
	        if (saveFile != null) {
	          try {
	            saveFile.close();
	          } catch (IOException ignored) {
	          }
	        }
	      }

	      // A short stream raises an IOException, so the service retries from the byte count saved
	      // so far.
	      if (!isCanceled(task) && task.getDownloadedBytes() != task.getArchiveSize()) {
	        throw new IOException("Archive ended at " + task.getDownloadedBytes() + " of " + task.getArchiveSize() + " bytes");
	      }

	      if (!isCanceled(task)) {
	    	  Log.d("Loading end");
	        if (loadProgressListener != null) {
	          removeFromQueue(task);
	          loadProgressListener.onDownloadFinished(task);
	        }
	      }
	    }
	  }

	  @Override
	  public void onUnzippingProgressChanged(int newProgress, Journal task) {
	    // Unzip progress goes out through the same path as download progress.
	    updateProgress(newProgress, task);
	  }

	  public void retryDownload() {
	    // Schedules the alarm that starts DownloadService again later.
	    RepeatingAlarmReceiver.startAlarm(context, alarmManager);
	  }

	  public void stopRetryDownload() {
	    RepeatingAlarmReceiver.stopAlarm(context, alarmManager);
	  }

	  public void cancel(IDownloadableObject task) {
	    if (tasksQueue.contains(task) && task.isJournal()) {
	      Journal magazine = (Journal) task;
	      // Only journals in a status strictly between not-downloaded and unzipped go into
	      // canceledTasks for the running loop to see. Any other queued journal is just removed.
	      if (magazine.getDownloadStatus() > Journal.STATUS_NOT_DOWNLOADED && magazine.getDownloadStatus() < Journal.STATUS_UNZIPPED) {
	        canceledTasks.add(task);
	      }
	      removeFromQueue(task);
	    }
	  }

	  public boolean isCanceled(IDownloadableObject task) {
	    return canceledTasks.contains(task);
	  }

	  public void updateProgress(int donePercent, Journal mag) {
	    mag.setDownloadProgress(donePercent);
	    // The progress is always stored on the journal, but a cancelled journal sends nothing to
	    // the listener.
	    if (loadProgressListener != null && !isCanceled(mag)) {
	      short status = mag.getDownloadStatus();
	      long id = mag.getId();
	      loadProgressListener.updateProgress(id, donePercent, status);
	    }
	  }

	  /**
	   * Loads saved progress and status from the database, not the byte count.
	   */
	  private void loadProgressAndStatus(Journal task) {
	    task.setDownloadProgress(journalDBService.getJournalProgress(task.getId()));
	    task.setDownloadStatus(journalDBService.getJournalStatus(task.getId()));
	  }

	  public void setOnProgressUpdateListener(ILoadProgressListener listener) {
	    // There is one listener, and DownloadService sets it again each time it handles an intent.
	    this.loadProgressListener = listener;
	  }
}
