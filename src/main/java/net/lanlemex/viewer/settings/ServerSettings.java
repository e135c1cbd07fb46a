/*
 * Builds the server request URLs from fixed address constants and query fragments. buildServerUrl
 * appends a channel number, then optional published and sorting parameters, then the device id.
 * The channel depends on build type, authorization and region support. For an authorized viewer
 * build it may log in again through Request to get a fresh channel link, using credentials and
 * flags read from Settings.
 */
package net.lanlemex.viewer.settings;

import java.util.Locale;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * Used for keeping server url's and params partitions.
 * 
 */
public class ServerSettings {
	private static final String SERVER_URL_PREFIX = "http://api.digimag.example/editorscripts/magazinelist2.php?channel=";
	
	public static final String SERVER_URL_SUBSCRIPTIONS = "http://api.digimag.example/editorscripts/subscription.php";
	public static final String POST_FEEDBACK = "/feedback";	
	public static final String REGISTRATION_METHOD = "registerscript.php";
	public static final String PASSWORD_RECOVERY_METHOD = "passwordrestorescript.php";
	public static final String PROFILE_DATA_METHOD = "magazinelistiosbyuser.php";
	
	private static final String SERVER_URL_SUFFIX_PUBLISHED_1 = "&published=1";
	private static final String SERVER_URL_SUFFIX_SORTING_1 = "&sorting=1";
	private static final String SERVER_URL_SUFFIX_SORTING_2 = "&sorting=2";
	private static final String SERVER_URL_SUFFIX_COUPONS_EMAIL = "&email=";
	private static final String SERVER_URL_SUFFIX_COUPONS_PASS = "&password=";
	
	public static final String PING_ADDRESS = "http://api.digimag.example/api/v2/ping";
	public static final String HOST_ADDRESS = "http://api.digimag.example/api/v2/client";
	
	public static final String API_URL = "http://api.digimag.example/editorscripts/";
	
	private static final String SERVER_URL_PREFIX_GO = "http://go.digimag.example/api/v2/client/";
	private static final String SERVER_URL_PREFIX_BANNERS = "banners/";
	private static final String SERVER_URL_SUFFIX_DEVICE_ID = "&device_id=";
	
	public static final String SERVER_URL_BANNERS = SERVER_URL_PREFIX_GO + SERVER_URL_PREFIX_BANNERS
			+ "next?channel=";
	public static final String SERVER_URL_BANNER_EVENT = SERVER_URL_PREFIX_GO + SERVER_URL_PREFIX_BANNERS
			+ "event";
	
	public static String buildServerUrl(String currentServerUrl) {
		StringBuilder urlBuilder = new StringBuilder(SERVER_URL_PREFIX);
		// Authorized viewer builds use the channel taken from the account's link with sorting=2.
		// Every other build falls through to the region, locale or app channel with sorting=1.
		if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && Settings.isAuthorized()) {
			// adding specific channel
			urlBuilder.append(getChannelNoForViewer(currentServerUrl));
			urlBuilder.append(SERVER_URL_SUFFIX_SORTING_2);
		} else {
			// Region support is checked before the locale, so an unauthorized viewer build with
			// regions uses the stored region channel, which is -1 if none was chosen.
			if (BuildConfiguration.isRegionsSupported) {
				urlBuilder.append(Settings.getSelectedRegionChannel());
			} else if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
				Locale locale = MagazineApplication.getInstance()
						.getResources().getConfiguration().locale;
				// Only the language code is compared, so "ru" with any country picks the first
				// number and every other language picks the second.
				if (locale.getLanguage().equals("ru")) {
					urlBuilder.append(528);
				} else {
					urlBuilder.append(529);
				}
			} else {
				urlBuilder.append(MagazineApplication.getInstance().getChannelId());
			}
			// Non-admin builds add published=1 before the sorting parameter; admin builds leave it
			// out.
			if (!BuildConfiguration.isAdmin()) {
				// getting only published
				urlBuilder.append(SERVER_URL_SUFFIX_PUBLISHED_1);
			}
			// sorting
			urlBuilder.append(SERVER_URL_SUFFIX_SORTING_1);
		}
		// adding device id
		urlBuilder.append(SERVER_URL_SUFFIX_DEVICE_ID + DeviceUtils.getId());

		return urlBuilder.toString();
	}

	public static String buildServerUrlForBanner() {
		return SERVER_URL_BANNERS + MagazineApplication.getInstance().getChannelId();
	}

	/**
	 * Returns the channel number as text. It logs in again only when no link was passed or the
	 * refresh flag is set, and it clears the flag only after a reply starting with "http" replaces
	 * the link.
	 */
	private static String getChannelNoForViewer(String currentServerUrl) {
		// logging in again when the channel link is missing or marked for refresh
		if (currentServerUrl == null || Settings.shouldRefreshDownloadChannelLink()) {
			String currentUsername = Settings.getCurrentUsername();
			String currentPassword = Settings.getCurrentPassword();
			if (!StringUtilities.isNullOrEmpty(currentUsername)) {
				Request req = new Request();
				String answer = req.login(currentUsername, currentPassword);
				// A failed or non-URL login reply leaves the refresh flag set, so the next call
				// tries again.
				if (answer != null && answer.startsWith("http")) {
					currentServerUrl = answer;
					// reset
					Settings.setRefreshDownloadChannelLink(false);
				}
			}
		}

		String channelNo = "1";

		if (currentServerUrl != null) { // "...=528"
			// Everything after "?channel=" is taken as the number: for a link ending in
			// "?channel=528", the nine-character marker is skipped and "528" is returned.
			int l = currentServerUrl.indexOf("?channel=");
			channelNo = currentServerUrl.substring(l + 9);
		}
		
		return channelNo;
	}
}
