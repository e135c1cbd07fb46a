/*
 * Extracts a zip archive into a target directory, reports progress to an optional listener and
 * deletes the archive afterwards. The constructor creates the target directory. unzip then walks
 * each entry: it creates directory entries, copies file entries in 1 KB chunks unless their
 * canonical path falls outside the target, and adds one progress share per entry. On a
 * ZipException the archive is deleted and the exception rethrown. Any other failure is rethrown as
 * a ZipException and leaves the archive in place.
 */
package net.lanlemex.viewer.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.Log;

import org.apache.commons.io.FileUtils;

public class ArchiveManager {
    /**
     * Ceiling for the running progress total added by this class; once the total passes it, the
     * remaining entries report nothing.
     */
    private static final short MAX_DECOMPRESS = 45;
    public interface IArchiveManagerListener {
        void onUnzippingProgressChanged(int progress, Journal journal);
    }
    private final File zipFile;
    private final String location;
    private final Journal journal;
    private IArchiveManagerListener listener;

    public ArchiveManager(String zipFile, String location, Journal journal, IArchiveManagerListener listener) {
        this.zipFile = new File(zipFile);
        this.location = location;
        this.journal = journal;
        this.listener = listener;
        // An empty name resolves to the target directory itself, so the target is created before
        // any extraction starts.
        dirChecker("");
    }

    private void updateProgress(int progress){
        // Nothing is reported unless both a listener and a journal were given; unzipBanner passes
        // null for both.
        if(listener!=null&&journal!=null){
            listener.onUnzippingProgressChanged(progress, journal);
        }
    }

    public void unzip() throws ZipException {
        InputStream is = null;
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            // Each entry's share of the unpack length: an unpack length of 40 over 8 entries gives
            // 5 per entry. An archive with no entries yields 0 instead of dividing by zero.
            double size = zf.size() == 0 ? 0 : (double) ProgressHelper.getUnpackLength() / zf.size();
            double countSize = 0;
            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                FileOutputStream fos = null;
                try {
                    Log.v("Decompress", "Unzipping " + entry.getName());

                    if (entry.isDirectory()) {
                        dirChecker(entry.getName());
                    } else {
                        File outFile = new File(location + File.separator + entry.getName());
                        // entries resolving outside the target directory are not extracted
                        if (!outFile.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                            Log.w("Decompress", "Skipping entry outside target " + entry.getName());
                        } else {
                            is = zf.getInputStream(entry);
                            // archives often list no entries of their own for the folders
                            outFile.getParentFile().mkdirs();
                            fos = new FileOutputStream(outFile);

                            // The -2 start value forces the first read, and the loop ends when
                            // read returns -1 at the end of the stream.
                            int count = -2;
                            while (count == -2 || count > 0) {
                                byte[] buffer = new byte[1024];
                                count = is.read(buffer);
                                if (count > 0) {
                                    fos.write(buffer, 0, count);
                                }
                            }
                        }
                    }
                    // This runs for every entry, including directories and skipped entries. With 5
                    // per entry and a start of S, the reports run S+5, S+10 and so on until the
                    // total would pass 45.
                    countSize += size;
                    if(countSize <= MAX_DECOMPRESS) {
                        updateProgress(ProgressHelper.getStartUnpack()+(int) countSize);
                    }
                } finally {

                    if (is != null)
                        is.close();
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }

                }
            }
        } catch (ZipException e) {
            Log.e("ZipException", "unzip", e);
            // deleteQuietly never throws, and it returns false when the file is already absent as
            // well as when deletion fails.
            if (!FileUtils.deleteQuietly(zipFile)) {
                Log.e("Couldn't delete file", zipFile);
            }
            throw e;
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            // A failure other than a bad archive (e.g. a full disk) keeps the archive.
            throw (ZipException) new ZipException("unzip failed: " + e).initCause(e);
        } finally {
            try {
                if (is != null)
                    is.close();
                if (zf != null)
                    zf.close();
            } catch (IOException e) {
                Log.w(e);
            }
        }

        // The archive is removed once extraction has gone through.
        if (!FileUtils.deleteQuietly(zipFile)) {
            Log.e("Couldn't delete file", zipFile);
        }
    }

    private void dirChecker(String dir) {
        File f = new File(location + File.separator + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
