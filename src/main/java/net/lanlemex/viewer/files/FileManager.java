/*
 * Singleton that builds the app's storage paths under external storage and performs file
 * operations on them. The constructor runs on the first getInstance call. It resolves folder names
 * from string resources, moves an existing non-hidden app directory to the dot-prefixed name and
 * creates the archives folder. Each journal maps to a magazine folder named after its archive,
 * with a numeric suffix when that name is taken. The chosen name is set on the journal and passed
 * to the database service. unzip and unzipBanner hand the archive and the target folder to
 * ArchiveManager.
 */
package net.lanlemex.viewer.files;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.Log;

import org.apache.commons.io.FileUtils;

public final class FileManager {



    /**
     * Accepts an entry only when it contains the magazine description file, so getMagazines lists
     * only folders that hold a journal. It is an inner class because it reads descriptionFileName.
     */
    private class MagazineFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            String path = dir.getAbsolutePath() + File.separator + filename + File.separator + descriptionFileName;
            Log.d(path);
            File f = new File(path);
            return f.exists();
        }

    }

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static FileManager instance;

    private final String archivesPath;
    private final String oldArchivesPath;
    private final String magazinesPath;
    private final String previewPath;
    private final String bannersPath;
    private final String appDirectoryPath;
    private final String descriptionFileName;
    private final String archivesPathDownloadManager;

    private LanlemexDBService journalDBService = new LanlemexDBService();

    private FileManager() {

        Context context = MagazineApplication.getInstance();
        descriptionFileName = context.getString(R.string.magazine_description_filename);

        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With an empty storage path every derived path would start at /Android, so construction
        // stops here.
        if (externalStoragePath.equals(""))
            throw new RuntimeException("externalStoragePath is empty");

        String appDirectoryPathOld = externalStoragePath + "/Android/model/" + context.getPackageName();
        appDirectoryPath = externalStoragePath +  "/Android/model/" + "." + context.getPackageName();
        File fileOld = new File(appDirectoryPathOld);
        File fileNew = new File(appDirectoryPath);
        // Moves an existing directory without the leading dot to the hidden name. The boolean
        // result is ignored, so if the rename does not happen the constructor carries on with the
        // dot-prefixed path.
        fileOld.renameTo(fileNew);

        String archivesDir = context.getString(R.string.archive_dir);
        // Resource folder names are appended directly to appDirectoryPath. Each stored path ends
        // with a separator, so callers can append a file name directly.
        archivesPath = appDirectoryPath + archivesDir + File.separator;
        // Same archives folder as archivesPath, but without the external storage prefix and
        // without a trailing separator; only getJournalDownloadingDir uses it.
        archivesPathDownloadManager = "/Android/model/" + "." + context.getPackageName() + archivesDir;
        File archivesDirFile = new File(archivesPath);
        // Only the archives folder is created here; the magazines, previews and banners folders
        // are created by the methods that write to them.
        checkAndCreateDirectoryExisting(archivesDirFile);

        String oldArchivesDir = context.getString(R.string.archive_old_dir);
        oldArchivesPath = appDirectoryPath + oldArchivesDir + File.separator;

        String magazinesDir = context.getString(R.string.magazines_dir);
        magazinesPath = appDirectoryPath + magazinesDir + File.separator;

        String previewDir = context.getString(R.string.preview_dir);
        previewPath = appDirectoryPath + previewDir + File.separator;

        String bannersDir =  context.getString(R.string.banners_dir);
        bannersPath = appDirectoryPath + bannersDir + File.separator;

    }

    /**
     * The constructor needs MagazineApplication's instance to exist before the first call.
     */
    public static FileManager getInstance() {
        if(instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getDownloadsDirectory() {
        return archivesPath;
    }

    public String getBannersDirectory() { return bannersPath; }

    public boolean isDownloadDirExist() {
        return new File(archivesPath).exists();
    }

    public boolean createDownloadDir() {
        return  checkAndCreateDirectoryExisting(new File(archivesPath));
    }

    public boolean isSdCardMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    private boolean checkAndCreateDirectoryExisting(File file) {
        // True when the directory already exists or was created; mkdirs also creates any missing
        // parents.
        return file.exists() || file.mkdirs();
    }

    private boolean checkAndCreateFileExisting(File file) throws IOException {
        return file.exists() || file.createNewFile();
    }

    public void deleteArchive(Journal mag) {
        // deleteQuietly returns false for a missing file too, so this warning also appears when no
        // archive is present.
        File arch = new File(getArchivePath(mag));
        if(!FileUtils.deleteQuietly(arch)) {
            Log.w("Couldn't delete archive", arch);
        }
    }

    public void deleteMagazine(Journal mag) {
        File dir = new File(getMagazineDirectory(mag));
        // A missing directory is ignored, and deletion errors are only logged.
        if (dir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(dir);
            } catch (IOException e) {
                Log.e(e);
            }
        }
    }

    public String getMagazineDirectory(Journal mag) {
        // The folder name is generated and stored on the journal on first use, so later calls for
        // that journal object return the same folder.
        if(mag.getSaveDirectory() == null) {
            generateJournalDirectoryName(mag);
        }

        return getMagazinesDirectory() + mag.getSaveDirectory() + File.separator;
    }

    public String getMagazineFile(Journal mag, String filename) {
        return getMagazineDirectory(mag) + filename;
    }

    public static String getMinImagePath(int magazineOrientation, Page page) {
        String filename;
        if (magazineOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, position 3 in landscape gives pageLandscapeThumbnail3.png appended to
            // the journal path. Any orientation other than landscape uses the portrait name.
            filename = "pageLandscapeThumbnail" + page.getPosition() + ".png";
        } else {
            filename = "pagePortraitThumbnail" + page.getPosition() + ".png";
        }
        return page.getJournalPath() + filename;
    }

    private String getArchivePath(Journal mag) {
        return getArchivesDirectory() + mag.getArchiveName();
    }

    public RandomAccessFile getArchiveFile(Journal journal) throws IOException{
        File directory = new File(getArchivesDirectory());
        checkAndCreateDirectoryExisting(directory);
        File archiveFile = new File(directory.getAbsolutePath() + File.separator + journal.getArchiveName());
        checkAndCreateFileExisting(archiveFile);
        // Mode rw creates the file if needed and does not truncate it, so bytes already in the
        // archive are kept.
        return new RandomAccessFile(archiveFile,"rw");
    }

    /**
     * Creates the app directory and the download-manager path, then returns that path as an
     * absolute path.
     */
    public String getJournalDownloadingDir(){
        File directory = new File(archivesPathDownloadManager);
        File dirAppDirectory = new File(appDirectoryPath);
        dirAppDirectory.mkdirs();
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    public String getArchivesDirectory() {
        return archivesPath;
    }

    public String getArchivesOldDirectory() {
        return oldArchivesPath;
    }

    public InputStream getDescriptionFileInputStream(Journal mag) throws IOException {
        File file = new File(getMagazineFile(mag, descriptionFileName));
        return  FileUtils.openInputStream(file);
    }

    public boolean isJournalExistsOnSdCard(Journal mag) {
        File file = new File(getMagazineFile(mag, descriptionFileName));
        return file.exists();
    }

    /**
     * The file name is taken relative to the magazines folder. The method returns null instead of
     * throwing when the file is absent, so callers must check for null.
     */
    public InputStream getFileInputStream(String filename) throws FileNotFoundException {
        File file = new File(getMagazinesDirectory() + filename);
        InputStream in = null;
        if(file.exists()) {
            in = new BufferedInputStream(new FileInputStream(file));
        }
        return in;
    }

    public Bitmap getFromSDCard(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public Bitmap getFromSDCard(Journal mag, String filename) {
        String path = getMagazineFile(mag, filename);
        long time = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Log.i("End Loading image", (System.currentTimeMillis() - time));
        return bitmap;
    }

    public Size getBitmapSizeFromSDCard(Journal mag, String filename) {
        String path = getMagazineFile(mag, filename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so no pixel memory is allocated. The decoder sets both
        // dimensions to -1 when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    public List<String> getMagazines() throws IOException{
        File directory = openMagazinesDirectory();
        String[] filesList = directory.list(new MagazineFilenameFilter());
        if(filesList==null||filesList.length==0){
            // An empty or unlistable folder triggers creation of the magazines folder and a second
            // listing.
            initMagazinesDirectory();
            filesList = directory.list( new MagazineFilenameFilter() );
        }

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove elements. A
        // directory that still cannot be listed (storage unmounted) gives an empty list.
        return filesList == null ? Collections.<String>emptyList() : Arrays.asList(filesList);
    }


    public void clearSDCard() {
        File mainDirFile = new File(appDirectoryPath);
        try {
            // Removes the whole app directory, including archives, magazines, previews and
            // banners.
            FileUtils.deleteDirectory(mainDirFile);
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    public String getMagazinesDirectory() {
        return magazinesPath;
    }

    public String getPreviewDirectory() {
        return  previewPath;
    }

    private String generateJournalDirectoryName(Journal journal) {
        // replace removes every occurrence of .zip in the name, not just the extension.
        String magName = journal.getArchiveName().replace(".zip", "");

        int folderId = 2;
        long journalId = journal.getId();

        String magNameSearch = magName;
        // Tries the plain name, then name_2, name_3 and so on, while hasDirectory returns true for
        // this journal id and candidate. For example, with issue5 and issue5_2 taken, the result
        // is issue5_3.
        while (journalDBService.hasDirectory(journalId, magNameSearch)) {
            magNameSearch = magName + '_' + folderId;
            folderId++;
        }

        journal.setSaveDirectory(magNameSearch);
        // The directory name is set before updateJournal is called, so the update receives the new
        // name.
        journalDBService.updateJournal(journal);

        return magNameSearch;
    }

    public void initMagazinesDirectory() throws IOException {
        openMagazinesDirectory();
    }

    private File openMagazinesDirectory() {
        File directory = new File(getMagazinesDirectory());
        if(!directory.exists()) {
            Log.v("Directory created: ",directory.mkdirs());
        }
        return directory;
    }

    public void copyFile(String filePath, String sourceFile, String destinationFile) {
        File directory = new File(filePath);
        checkAndCreateDirectoryExisting(directory);

        // filePath is concatenated without a separator, so it must end with one. Copy failures are
        // only logged.
        File prev = new File(filePath + sourceFile);
        File next = new File(filePath + destinationFile);

        try {
            FileUtils.copyFile(prev, next);
        } catch (IOException e) {
            Log.e(e);
        }
    }

    public String saveBitmapToSDCardPNG(Bitmap bitmap, String directoryPath, String filename) throws IOException {
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.PNG, directoryPath, filename);
    }

    public String saveBitmapToSDCardJPG(Bitmap bitmap, String directoryPath, String filename) throws IOException {
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.JPEG, directoryPath, filename);
    }

    public String savePreviewToSDCard(Bitmap bitmap, String filename) throws IOException {
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.PNG, getPreviewDirectory(), filename);
    }

    public String saveBitmapToSDCard(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String directoryPath, String filename) throws IOException {
        OutputStream out = null;
        try {
            File directory = new File(directoryPath);
            checkAndCreateDirectoryExisting(directory);
            File file = new File(directoryPath + filename);

            // The file is created if missing, and FileOutputStream then truncates any earlier
            // content.
            checkAndCreateFileExisting(file);
            try {
                out = new FileOutputStream(file);
                // Quality 100 only affects JPEG, since PNG is lossless. Exceptions while opening
                // or compressing are logged and not rethrown.
                bitmap.compress(compressFormat, 100, out);
            }
            catch (Exception e) {
                Log.e(e);

            }
        }
        finally {
            if(out != null) {
                out.flush();
                out.close();

            }

        }
        // Returns the directory, not the full file path.
        return directoryPath;
    }

    public void unzip(Journal mag, ArchiveManager.IArchiveManagerListener listener) throws ZipException{
        Log.d("Compose paths for unzip");
        String journalDirectoryPath = getMagazineDirectory(mag);
        File journalDirectory = new File(journalDirectoryPath);

        // Creates the journal folder and any missing parents before extraction.
        checkAndCreateDirectoryExisting(journalDirectory);

        String archivePath = getArchivePath(mag);

        ArchiveManager archiveManager = new ArchiveManager(
                archivePath,
                journalDirectoryPath,
                mag, listener);
        Log.d("Unzip begins");
        try {
            // ArchiveManager deletes the archive after a successful extraction and after a
            // ZipException.
            archiveManager.unzip();
        } catch (ZipException e) {
            Log.e(e);
            throw e;
        }
    }

    public void unzipBanner(BannerInfo bannerInfo) throws ZipException {
        String downloadedDir = getDownloadsDirectory();
        // Banner archives are read from the same folder as journal archives.
        String archivePath = downloadedDir + bannerInfo.getBannerZipFileName();

        String bannersDirectoryPath = getBannersDirectory();
        File bannersDirectory = new File(bannersDirectoryPath);
        checkAndCreateDirectoryExisting(bannersDirectory);

        ArchiveManager archiveManager = new ArchiveManager(
                archivePath,
                bannersDirectoryPath + bannerInfo.getBannerId()+File.separator+bannerInfo.getBannerUnzipFileName(), null, null);
        try {
            archiveManager.unzip();
        } catch (ZipException e) {
            Log.e(e);
            throw e;
        }
    }

}
