/*
 * Loads and caches the magazine description for one journal. load opens the journal's description
 * stream through FileManager, parses it into a Magazine and points every page at the journal's
 * directory. When two pages per screen are supported and the device is not in portrait, load also
 * replaces the page list with the post-processed one. getMagazine and getData load lazily and
 * reuse the cached result, while forceLoad reloads regardless. Parse and I/O failures are only
 * logged, so callers see null or the previously cached magazine.
 */
package net.lanlemex.viewer.data.sources;

import android.content.res.Configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.AbstractParser;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.CollectionUtilities;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.TwoPagesPerScreenUtil;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class PageDataSource {

	private Magazine magazine;
	private Journal journal;

	public PageDataSource(Journal journal) {
		this.journal = journal;
	}

	/**
	 * Loads the description on first use when forceLoad has not been called.
	 */
	public Magazine getMagazine() {
		if (magazine == null) {
			getData();
		}
		return magazine;
	}

	public void forceLoad() {
		load();
	}

	/**
	 * Returns null when no magazine has ever parsed; a failed reparse keeps the earlier magazine
	 * and carries on with it.
	 */
	protected List<Page> load() {
		InputStream descriptionFile = null;

		try {
			descriptionFile = FileManager.getInstance().getDescriptionFileInputStream(journal);
			AbstractParser<Magazine> parser = new MagazineDescriptionParser(descriptionFile);
			magazine = parser.parse();

		} catch (FileNotFoundException e) {
			Log.e(e);
		} catch (ClientProtocolException e) {
			Log.e(e);
		} catch (IOException e) {
			Log.e(e);
		} catch (NumberFormatException e) {
			Log.e(e);
		} catch (SAXException e) {
			Log.e(e);
		} finally {
			// Closes the stream whether parsing succeeded or threw; a failure while closing is
			// only logged as a warning.
			if (descriptionFile != null) {
				try {
					descriptionFile.close();
				} catch (IOException e) {
					Log.w(e);
				}
			}
		}
		if (magazine == null) {
			return null;
		}
		List<Page> pages = magazine.getPages();

		String journalPath = FileManager.getInstance().getMagazineDirectory(journal);

		for (Page page : pages) {
			page.setJournalPath(journalPath);
		}
		// The merged list is stored back into the magazine, so later getData calls return it
		// without reprocessing, even after the orientation changes.
		if (MagazineApplication.getInstance().isTwoPagesPerScreenSupported() && DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
			pages = TwoPagesPerScreenUtil.postProcessPages(pages).getPages();
			magazine.setPages(pages);
		}
		return pages;
	}

	public Journal getJournal() {
		return journal;
	}

	/**
	 * Loads when nothing is cached yet or the cached magazine has no pages.
	 */
	public List<Page> getData() {
		if (magazine == null) {
			return load();
		}
		List<Page> pages = magazine.getPages();
		if (CollectionUtilities.isNullOrEmpty(pages)) {
			pages = load();
		}
		return pages;
	}
}
