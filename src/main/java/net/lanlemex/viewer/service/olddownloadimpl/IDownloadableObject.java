package net.lanlemex.viewer.service.olddownloadimpl;

import java.net.URL;

/**
 * Something the download manager fetches: a journal archive or a banner archive.
 */
public interface IDownloadableObject {

    boolean isJournal();

    URL getDownloadableUrl();
}
