/*
 * Converts a Journal to a row of column values for storage and rebuilds Journal objects from
 * cursor rows over the same columns. Booleans are stored as 1 or 0 and URLs as strings, and each
 * is converted back when read.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.Log;

class JournalAssembler {

	/**
	 * Both URLs are converted with toString, so the download and preview URLs must be set before
	 * this is called.
	 */
	ContentValues assembleModel(Journal journal) {
		ContentValues values = new ContentValues();
		values.put("filename", journal.getFilename());
		values.put("username", journal.getUsername());
		values.put("downloadurl", journal.getDownloadUrl().toString());
		values.put("saveAddress", journal.getSaveDirectory());
		values.put("archiveName", journal.getArchiveName());
		values.put("caption", journal.getCaption());
		values.put("pdate", journal.getPublishedDate());
		values.put("adate", journal.getApprovedDate());
		values.put("sdate", journal.getSubmittedDate());
		// The published and purchased flags become 1 or 0; reading treats only 1 as true.
		values.put("publishedStatus", journal.isPublished() ? 1 : 0);
		values.put("filesize", journal.getFileSize());
		values.put("bytes", journal.getArchiveSize());
		values.put("downlbytes", journal.getDownloadedBytes());
		values.put("downloadStatus", journal.getDownloadStatus());
		values.put("purhasestatus", journal.isPurchased() ? 1 : 0);
		values.put("previewurl", journal.getPreviewUrl().toString());
		values.put("verjournal", journal.getFormatVersion());
		values.put("position", journal.getPosition());
		values.put("skyname", journal.getSKU_JOURNAL());
		return values;
	}

	/**
	 * An empty cursor gives an empty list; each row becomes a new Journal, kept in cursor order.
	 */
	List<Journal> assembleModels(Cursor cursor) {
		List<Journal> ret = new ArrayList<Journal>();
		if (cursor.moveToFirst()) {
			do {
				Journal journal = assembleModel(cursor);
				ret.add(journal);
			} while (cursor.moveToNext());
		}
		return ret;
	}

	private Journal assembleModel(Cursor cursor) {
		Journal journal = new Journal();

		// _id is read here but never put by assembleModel(Journal), so its value comes from the
		// table itself.
		journal.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		journal.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		journal.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
		// A malformed stored URL is logged and leaves the download URL unset, so the rest of the
		// row still loads.
		try {
			journal.setDownloadUrl(new URL(cursor.getString(cursor.getColumnIndex("downloadurl"))));
		} catch (MalformedURLException e) {
			Log.e(e);
		}
		journal.setSaveDirectory(cursor.getString(cursor.getColumnIndex("saveAddress")));
		journal.setArchiveName(cursor.getString(cursor.getColumnIndex("archiveName")));
		journal.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
		journal.setPublishedDate(cursor.getString(cursor.getColumnIndex("pdate")));
		journal.setApprovedDate(cursor.getString(cursor.getColumnIndex("adate")));
		journal.setSubmittedDate(cursor.getString(cursor.getColumnIndex("sdate")));
		journal.setPublished(cursor.getShort(cursor.getColumnIndex("publishedStatus")) == 1);
		journal.setFileSize(cursor.getString(cursor.getColumnIndex("filesize")));
		// The bytes column, written from getArchiveSize, is read back through setBytes.
		journal.setBytes(cursor.getLong(cursor.getColumnIndex("bytes")));
		journal.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("downlbytes")));
		journal.setDownloadStatus(cursor.getShort(cursor.getColumnIndex("downloadStatus")));
		try {
			journal.setPreviewUrl(new URL(cursor.getString(cursor.getColumnIndex("previewurl"))));
		} catch (MalformedURLException e) {
			Log.e(e);
		}
		// Column names, including purhasestatus and skyname, must match those used in
		// assembleModel(Journal) exactly.
		journal.setPurchased(cursor.getShort(cursor.getColumnIndex("purhasestatus")) == 1);
		journal.setFormatVersion(cursor.getString(cursor.getColumnIndex("verjournal")));
		journal.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		journal.setSKU_JOURNAL(cursor.getString(cursor.getColumnIndex("skyname")));
		return journal;
	}

}
