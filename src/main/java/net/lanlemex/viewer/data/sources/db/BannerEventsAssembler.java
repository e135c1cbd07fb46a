/*
 * Converts banner events to and from rows keyed by banner_* column names, so an event written with
 * assembleModel reads back field for field from a cursor over the same columns.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.banners.BannerEvent;

class BannerEventsAssembler {

	ContentValues assembleModel(BannerEvent bannerEvent) {
		ContentValues ret = new ContentValues();
		ret.put("banner_event_url", bannerEvent.getEventUrl());
		ret.put("banner_banner_id", bannerEvent.getBannerId());
		ret.put("banner_event_type", bannerEvent.getEventType());
		ret.put("banner_element_type", bannerEvent.getElementType());
		ret.put("banner_element_guid", bannerEvent.getElementGuid());
		ret.put("banner_event_time", bannerEvent.getEventTime());
		ret.put("banner_device_id", bannerEvent.getDeviceId());
		ret.put("banner_event_element_data", bannerEvent.getElementData());
		return ret;
	}

	/**
	 * Walks the cursor from its first row to its last, leaving it positioned past the end; an
	 * empty cursor yields an empty list rather than null.
	 */
	List<BannerEvent> assembleModels(Cursor cursor) {
		List<BannerEvent> ret = new ArrayList<BannerEvent>();
		if (cursor.moveToFirst()) {
			do {
				BannerEvent model = assembleModel(cursor);
				ret.add(model);
			} while (cursor.moveToNext());
		}
		return ret;
	}

	/**
	 * Reads only the cursor's current row; every column named here must be in the query's
	 * projection, and every value is read as a string, including the event time.
	 */
	private BannerEvent assembleModel(Cursor cursor) {
		BannerEvent bannerEvent = new BannerEvent();
		bannerEvent.setEventUrl(cursor.getString(cursor.getColumnIndex("banner_event_url")));
		bannerEvent.setBannerId(cursor.getString(cursor.getColumnIndex("banner_banner_id")));
		bannerEvent.setEventType(cursor.getString(cursor.getColumnIndex("banner_event_type")));
		bannerEvent.setElementType(cursor.getString(cursor.getColumnIndex("banner_element_type")));
		bannerEvent.setElementGuid(cursor.getString(cursor.getColumnIndex("banner_element_guid")));
		bannerEvent.setEventTime(cursor.getString(cursor.getColumnIndex("banner_event_time")));
		bannerEvent.setDeviceId(cursor.getString(cursor.getColumnIndex("banner_device_id")));
		bannerEvent.setElementData(cursor.getString(cursor.getColumnIndex("banner_event_element_data")));
		return bannerEvent;
	}

}
