/*
 * Maps a banner info record to the banner_id, banner_url and banner_events_url column values and
 * back.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanlemex.viewer.data.model.server.BannerInfo;

class BannerInfoAssembler {

	ContentValues assembleModel(BannerInfo bannerInfo) {
		ContentValues ret = new ContentValues();
		ret.put("banner_id", bannerInfo.getBannerId());
		ret.put("banner_url", bannerInfo.getBannerUrl());
		ret.put("banner_events_url", bannerInfo.getEventsUrl());
		return ret;
	}

	/**
	 * Reads only the first row, so any extra rows are ignored; returns null when the cursor is
	 * empty.
	 */
	BannerInfo assembleModel(Cursor cursor) {
		BannerInfo bannerInfo = null;
		if (cursor.moveToFirst()) {
			bannerInfo = new BannerInfo();
			bannerInfo.setBannerId(cursor.getString(cursor.getColumnIndex("banner_id")));
			bannerInfo.setBannerUrl(cursor.getString(cursor.getColumnIndex("banner_url")));
			bannerInfo.setEventsUrl(cursor.getString(cursor.getColumnIndex("banner_events_url")));
		}
		return bannerInfo;
	}

}
