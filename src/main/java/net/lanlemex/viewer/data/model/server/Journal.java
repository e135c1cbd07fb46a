/*
 * Combines one issue from the server list with its local download state. Gson fills the server
 * fields, then initAfterParse must run with the username to derive the archive name, the SKU, the
 * purchase flag and the formatted size. Download progress uses three fields: bytes is the total,
 * downloadedBytes is -1 until something is counted, and downloadProgress is a cached value. Every
 * setter that changes a byte count resets downloadProgress to -1, so a stale value is recomputed
 * by updateDownloadProgress. clone copies the store list deeply, so a clone's store data is
 * separate from the original's.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

import net.lanlemex.viewer.data.parser.ParserUtil;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.service.olddownloadimpl.IDownloadableObject;

/**
 * Issue as sent by the server plus local download state. equals and hashCode use only downloadUrl.
 */
public class Journal implements Serializable, Cloneable, IDownloadableObject {

    /**
     * isRemovedFromPublish treats any download URL containing this text as withdrawn.
     */
    private static final String REMOVED_FROM_PUBLISH_URL_PART = "removed_documents";


    @SerializedName("name")
    private String filename;

    @SerializedName("caption")
    private String caption;

    @SerializedName("format_version")
    private String formatVersion;

    @SerializedName("published_date")
    private String publishedDate;

    @SerializedName("submitted_date")
    private String submittedDate;

    @SerializedName("approved_date")
    private String approvedDate;

    /**
     * Whatever the server sends here is overwritten by initAfterParse with a string formatted from
     * bytes.
     */
    @SerializedName("file_size")
    private String fileSize;

    /**
     * Total archive size in bytes; getArchiveSize and getBytes both return it.
     */
    @SerializedName("filesize")
    private long bytes;

    @SerializedName("price")
    private String price;

    @SerializedName("description")
    private String description;

    @SerializedName("preview_image_url")
    private URL previewUrl;

    /**
     * Not read from JSON; initAfterParse sets it to the last path segment of downloadUrl.
     */
    private String archiveName;

    private long id = -1;

    private String saveDirectory;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    public long getArchiveSize() {
        return bytes;
    }

    public static final String GOOGLE_INDTF = "google";

    /**
     * Sentinel SKU for a journal with no Google store entry; isMetered compares against it.
     */
    private static final String NO_SKU = "NOT-SKU-FOR-ITEM";

    /**
     * Stays null until initAfterParse sets it, and isMetered needs it non-null.
     */
    private String SKU_JOURNAL;

    /**
     * Lifecycle values for downloadStatus; the negative ones mean nothing usable is on disk yet or
     * the last download failed.
     */
    public static final short STATUS_NOT_DOWNLOADED = -1;
    public static final short STATUS_STARTING_DOWNLOAD = 1;
    public static final short STATUS_DOWNLOADING = 2;
    public static final short STATUS_UNZIPPING = 3;
    public static final short STATUS_DOWNLOADED = 4;
    public static final short STATUS_UNZIPPED = 5;

    public static final short STATUS_DOWNLOAD_ERROR = -2; //downloaded now with error


    @SerializedName("Stores")
    private Stores stores;

    /**
     * Changing the total makes the cached percentage stale, so it is reset.
     */
    public void setBytes(long bytes) {
        this.bytes = bytes;
        this.downloadProgress = -1;
    }

    public String getSaveDirectory() {
        return saveDirectory;
    }

    public void setSaveDirectory(String directory) {
        this.saveDirectory = directory;
    }

    /**
     * -1 means nothing counted yet; getDownloadedBytes reports this as 0 and addDownloadedBytes
     * starts from 0.
     */
    private long downloadedBytes = -1;

    private short downloadStatus = STATUS_NOT_DOWNLOADED;

    private int downloadProgress = -1;

    private int position = -1;

    public long getDownloadedBytes() {
        return (downloadedBytes >= 0 ? downloadedBytes : 0);
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
        this.downloadProgress = -1;
    }

    /**
     * Returns the running total: starting from -1, adding 500 gives 500, then adding 300 gives
     * 800.
     */
    public long addDownloadedBytes(long delta) {
        if (downloadedBytes == -1) {
            downloadedBytes = 0;
        }
        downloadedBytes += delta;
        this.downloadProgress = -1;
        return downloadedBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Journal)) {
            return false;
        }
        Journal that = (Journal) obj;
        // The download URL of this object must be non-null, or equals and hashCode throw.
        return this.downloadUrl.equals(that.downloadUrl);
    }

    @Override
    public int hashCode() {
        return downloadUrl.hashCode();
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Compares raw fields, so a journal with bytes 0 and nothing yet counted (-1) is not loaded.
     * A journal read from the database holds the stored progress (not bytes) in downloadedBytes,
     * so an unzipped one counts as loaded by its status.
     */
    public boolean isLoaded() {
        return bytes == downloadedBytes || downloadStatus == STATUS_UNZIPPED;
    }

    public void setDownloadStatus(short status) {
        downloadStatus = status;
    }

    public short getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadProgress(int progressPercent) {
        this.downloadProgress = progressPercent;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    /**
     * The result is scaled to ProgressHelper.getStartUnpack(), so the download phase fills 0 up to
     * that value. For example, 500 of 1000 bytes gives half of it. The multiply happens in long
     * before the divide, which keeps precision without int overflow. The bytes == 0 branch avoids
     * a division by zero.
     */
    public int updateDownloadProgress() {
        if (bytes == 0) {
            downloadProgress = 0;
        } else {
            downloadProgress = (int) (downloadedBytes * ProgressHelper.getStartUnpack() / bytes);
        }

        return downloadProgress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(caption)
                .append("(")
                .append(position)
                .append(") ")
                .append("\nSize ")
                .append(bytes)
                .append(" ")
                .append("\nDownloaded ")
                .append(downloadedBytes)
                .append(" ")
                .append("\nStatus ")
                .append(downloadStatus)
                .append(" ")
                .append("\nUrl ")
                .append(downloadUrl)
                .append(" ")
                .append("\nPath ")
                .append(filename);
        return buffer.toString();
    }

    public String getSKU_JOURNAL() {
        return SKU_JOURNAL;
    }

    /**
     * Is true only when initAfterParse found a Google store identifier.
     */
    public boolean isMetered() {
        return !getSKU_JOURNAL().equals(NO_SKU);
    }

    public Stores getStores() {
        return stores;
    }

    public void setStores(Stores stores) {
        this.stores = stores;
    }

    public void setSKU_JOURNAL(String SKU_JOURNAL) {
        this.SKU_JOURNAL = SKU_JOURNAL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Identity key used by equals and hashCode, and the source of archiveName.
     */
    @SerializedName("url")
    private URL downloadUrl;

    @SerializedName("user_name")
    private String username;

    public URL getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(URL downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public long getBytes() {
        return bytes;
    }

    public URL getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(URL previewUrl) {
        this.previewUrl = previewUrl;
    }

    @SerializedName("published")
    private boolean isPublished = false;

    /**
     * initAfterParse sets this to true for journals with no Google SKU.
     */
    private boolean isPurchased = false;

    @SerializedName("fakeJournal")
    private boolean isFakeJournal = false;

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    /**
     * Must run after Gson parsing and before isMetered or getArchiveName are used; downloadUrl
     * must be non-null.
     */
    public void initAfterParse(String username) {
        String url = this.downloadUrl.toString();
        String archiveName = url.substring(url.lastIndexOf("/") + 1, url.length());
        this.setArchiveName(archiveName);

        if (this.getStores() != null) {

            // If Stores is present but its array is null, SKU_JOURNAL and isPurchased are left as
            // they were.
            if (this.getStores().getMass() != null) {

                Store[] mass = this.getStores().getMass();

                String SKU_JOURNAL = null;

                // The first store named "google" supplies the SKU; later ones are ignored.
                for (Store mas : mass) {

                    if (mas.getName().equals(GOOGLE_INDTF)) {
                        SKU_JOURNAL = mas.getIdentifier();
                        break;
                    }
                }

                if (SKU_JOURNAL != null) {
                    this.setSKU_JOURNAL(SKU_JOURNAL);
                } else {
                    this.setSKU_JOURNAL(NO_SKU);
                    this.setPurchased(true);
                }

            }
        } else {
            this.setSKU_JOURNAL(NO_SKU);
            this.setPurchased(true);
        }

        // The displayed size always comes from bytes, not from the server's file_size.
        String fileSize = ParserUtil.formatFileSize(getArchiveSize());
        this.setFileSize(fileSize);

        this.setUsername(username);
    }

    /**
     * super.clone shares every field reference with the original; only stores is copied through
     * Stores.clone, so the two objects do not share store arrays.
     */
    @Override
    public Journal clone() {

        try {

            Journal result = (Journal) super.clone();

            if (stores != null) {
                result.stores = stores.clone();
            }

            return result;

        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException("Clone error", ex);
        }
    }

    private static final long serialVersionUID = -8092164629636520778L;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isJournal() {
        return true;
    }

    @Override
    public URL getDownloadableUrl() {
        return getDownloadUrl();
    }

    public boolean isRemovedFromPublish() {
        return downloadUrl.toString().contains(REMOVED_FROM_PUBLISH_URL_PART);
    }
}
