/*
 * Holds one banner record that Gson fills from the JSON keys banner_id, banner_url and events_url,
 * and hands it to the download service as a downloadable object that is not a journal. The banner
 * URL drives the rest: the zip name, the unzipped folder name and the download URL all come from
 * it.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import net.lanlemex.viewer.service.olddownloadimpl.IDownloadableObject;

public class BannerInfo implements Serializable, IDownloadableObject {

    @SerializedName("banner_id")
    String bannerId;

    @SerializedName("banner_url")
    String bannerUrl;

    @SerializedName("events_url")
    String eventsUrl;

    public String getBannerId() {
        return bannerId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setEventsUrl(String eventsUrl) {
        this.eventsUrl = eventsUrl;
    }

    /**
     * Cuts from the last slash and keeps that slash, so ".../b/pack.zip" gives "/pack.zip";
     * bannerUrl must be set.
     */
    public String getBannerZipFileName(){
        int indexLastSeparator = bannerUrl.lastIndexOf("/");
        return bannerUrl.substring(indexLastSeparator);
    }

    /**
     * For ".../b/pack.zip" this gives "pack"; it needs the first ".zip" in the URL to come after
     * the last slash.
     */
    public String getBannerUnzipFileName(){
        int indexLastSeparator = bannerUrl.lastIndexOf("/");
        int indexZip = bannerUrl.indexOf(".zip");
        return bannerUrl.substring(indexLastSeparator + 1, indexZip);
    }

    public static final String BANNER_STRUCTURE_FILENAME = "/banner.json";

    @Override
    public boolean isJournal() {
        return false;
    }

    /**
     * Returns null when the banner URL cannot be parsed, after printing the stack trace.
     */
    @Override
    public URL getDownloadableUrl() {
        URL downloadableUrl = null;
        try {
            downloadableUrl = new URL(getBannerUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return downloadableUrl;
    }
}
