/*
 * Turns a downloaded journal archive into pages the viewer can show, with each step going through
 * FileManager. unzipJournal extracts the archive and hands the listener on to FileManager.
 * getJournalPages parses the journal's description file into a Magazine and gives every Page the
 * journal's directory. initScaledBackgroundAndResize then prepares one page's scaled background
 * and thumbnail. Failures are printed or logged, not thrown, and getJournalPages returns null when
 * the description cannot be read or parsed.
 */
package net.lanlemex.viewer.service;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipException;

import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.AbstractParser;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.files.ScalePageBackground;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.ThumbnailUtils;

import org.xml.sax.SAXException;

public class UnpackingHelper {
    private final ThumbnailUtils thumbnailUtils;

    /**
     * One instance serves every page passed to initScaledBackgroundAndResize.
     */
    private final ScalePageBackground scalePageBackground = new ScalePageBackground();

    public UnpackingHelper(Context context) {
        thumbnailUtils = new ThumbnailUtils(context);
    }

    public void unzipJournal(Journal journal, ArchiveManager.IArchiveManagerListener listener) {
        try {
            // A ZipException is printed and not rethrown, so the caller gets no failure from this
            // method.
            FileManager.getInstance().unzip(journal, listener);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    public List<Page> getJournalPages(Journal journal) {
        Log.d("getJournalPages: id " + journal.getId());
        List<Page> pages;
        Magazine magazine;
        InputStream inputStream = null;
        try {
            // If opening the stream throws, inputStream stays null and the finally block skips the
            // close.
            inputStream = FileManager.getInstance().getDescriptionFileInputStream(journal);
            AbstractParser<Magazine> parser = new MagazineDescriptionParser(inputStream);
            magazine = parser.parse();
        } catch (IOException e) {
            e.printStackTrace();
            // Both read and parse failures end as a null magazine, which becomes a null return
            // below.
            magazine = null;
        } catch (SAXException e) {
            e.printStackTrace();
            magazine = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(e);
                }
            }
        }

        if (magazine == null) {
            pages = null;
        } else {
            // Pages keep the order the parser produced.
            pages = magazine.getPages();
            String journalPath = FileManager.getInstance().getMagazineDirectory(journal);
            // Every page gets the same directory string, looked up once before the loop.
            for (Page page: pages) {
                page.setJournalPath(journalPath);
            }
        }
        return pages;
    }

    public void initScaledBackgroundAndResize(Journal journal, Page page) {
        try {
            scalePageBackground.initPageBackground(journal, page);
            // The path is the magazines directory, then the journal's save directory, then a
            // separator; for example "/m/" plus "j1" gives "/m/j1/".
            String fullPath = FileManager.getInstance().getMagazinesDirectory() +
                    journal.getSaveDirectory() + File.separator;
            thumbnailUtils.initPageThumbnail(journal, fullPath, page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
