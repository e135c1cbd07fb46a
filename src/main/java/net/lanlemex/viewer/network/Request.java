/*
 * Builds request bodies for the app's backend and sends them over HTTP, returning the reply text
 * or null. The builders produce either a URL-encoded form string (login, feedback, subscription)
 * or a JSON array (banner events). The public send methods pass that body to executePost, which
 * writes it through an HttpURLConnection and stores the reply in the shared response field. login
 * also reads the first reply line as a status code and, on success, cuts out the line starting
 * with "http". getMagazinesList and getBanners instead fetch a URL with the Apache HttpClient and
 * join the reply's lines; calls sharing one instance overwrite each other's stored reply.
 */
package net.lanlemex.viewer.network;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.banners.BannerEvent;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.AppUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/**
	 * Sent as protocol_version in the login and feedback bodies; the subscription and banner
	 * bodies do not carry it.
	 */
	private static final String PROTOCOL_VERSION = "5";
	private static final String PROTOCOL_VERSION_ATTR = "protocol_version";
	private static final String USERNAME_ATTR = "username";
	private static final String PASSWORD_ATTR = "password";

	private static final String ATTR_EMAIL = "email";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_BODY = "body";
	private static final String ATTR_UDID = "udid";
	private static final String ATTR_DEVICE = "device";
	private static final String ATTR_LOC = "loc";
	private static final String ATTR_OS = "os";
	private static final String ATTR_OS_ANDROID = "android";
	private static final String ATTR_OS_VERSION = "os_version";
	private static final String ATTR_SCREEN_SIZE = "screen_size";
	private static final String ATTR_PIP = "pip";
	private static final String ATTR_APP_NAME = "app_name";
	private static final String ATTR_APP_VERSION = "app_version";
	private static final String ATTR_CHANNEL_ID = "channel_id";

	private static final String ATTR_BANNER_ID = "banner_id";
	private static final String ATTR_DEVICE_ID = "device_id";
	private static final String ATTR_EVENT_TYPE = "event_type";
	private static final String ATTR_ELEMENT_TYPE = "element_type";
	private static final String ATTR_ELEMENT_DATA = "element_data";
	private static final String ATTR_ELEMENT_GUID = "element_guid";
	private static final String ATTR_EVENT_TIME = "event_time";
	private static final String ATTR_PLATFORM = "platform";

	private static final String ATTR_UUID = "uuid";
	private static final String ATTR_PURCHASE_ID = "purchase_id";
	private static final String ATTR_START_DATE = "start_date";
	private static final String ATTR_END_DATE = "end_date";

	public static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * login compares the first reply line with this code; on a match parseAnswer cuts out the text
	 * starting at the first "http".
	 */
	public static final String REQUEST_CODE_SUCCESS = "1";
	public static final String REQUEST_SUCCESS_START_WITH = "http";

	/**
	 * Server status codes that login hands back unchanged when the first reply line is not "1",
	 * e.g. "-2".
	 */
	public static final String REQUEST_CODE_NO_LOGIN = "-1";
	public static final String REQUEST_CODE_NO_PASSWORD = "-2";
	public static final String REQUEST_CODE_NO_USER_DATA = "-4";
	public static final String REQUEST_CODE_NO_EMAIL = "-32";
	public static final String REQUEST_CODE_INVALID_EMAIL = "-34";

	public static final String REQUEST_CODE_LOGIN_SUCCESS_LOCAL = "1000";
	public static final String REQUEST_CODE_LOCAL_ERROR = "1001";

	/**
	 * Holds the last reply read by executePost or executeGet; on failure both return null rather
	 * than this older value.
	 */
	private String response;

	/**
	 * encode login parameters
	 *
	 * @param login user login (user`s email/username)
	 * @param password user's password (might be missing)
	 *
	 * @return query string with encoded parameters with given charset
	 */
	public String createParametersString(String charset, String login, String password) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PROTOCOL_VERSION_ATTR, PROTOCOL_VERSION));
		params.add(new BasicNameValuePair(USERNAME_ATTR, login));
		// A null password leaves the key out entirely rather than sending it with an empty value.
		if (password != null) {
			params.add(new BasicNameValuePair(PASSWORD_ATTR, password));
		}
		return URLEncodedUtils.format(params, charset);
	}

	/**
	 * @return query string with feedback message
	 */
	public String createParametersFeedback(String charset, String email, String title, String body) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair(PROTOCOL_VERSION_ATTR, PROTOCOL_VERSION));
		params.add(new BasicNameValuePair(ATTR_EMAIL, email));
		params.add(new BasicNameValuePair(ATTR_TITLE, title));
		params.add(new BasicNameValuePair(ATTR_BODY, body));
		params.add(new BasicNameValuePair(ATTR_UDID, DeviceUtils.getId()));
		params.add(new BasicNameValuePair(ATTR_DEVICE, DeviceUtils.getDeviceName()));

		// Only the language part of the current app locale is sent, e.g. "en".
		Configuration config = MagazineApplication.getInstance().getResources().getConfiguration();
		Locale locale = config.locale;

		params.add(new BasicNameValuePair(ATTR_LOC, locale.getLanguage()));
		params.add(new BasicNameValuePair(ATTR_OS, ATTR_OS_ANDROID));
		params.add(new BasicNameValuePair(ATTR_OS_VERSION, AppUtils.getAndroidVersionString()));

		int width = Settings.getDeviceWidthPortrait();
		int height = Settings.getDeviceHeightPortrait();

		// Built from the stored portrait dimensions, e.g. 720 and 1280 give "720x1280".
		String screenSize = "" + width + "x" + height;
		params.add(new BasicNameValuePair(ATTR_SCREEN_SIZE, screenSize));
		DisplayMetrics metrics = MagazineApplication.getInstance().getResources().getDisplayMetrics();

		// Density scale times DENSITY_DEFAULT (160), truncated by the int cast: a density of 2.0
		// gives "320", and 1.5 gives "240".
		String ppi = String.valueOf((int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT));

		// The density value goes out under the key "pip".
		params.add(new BasicNameValuePair(ATTR_PIP, ppi));
		params.add(new BasicNameValuePair(ATTR_APP_NAME, MagazineApplication.getInstance().getResources().getString(R.string.app_name)));
		params.add(new BasicNameValuePair(ATTR_CHANNEL_ID, String.valueOf(MagazineApplication.getInstance().getChannelId())));
		params.add(new BasicNameValuePair(ATTR_APP_VERSION, AppUtils.getApplicationVersion(MagazineApplication.getInstance())));

		return URLEncodedUtils.format(params, charset);
	}

	public String createParametersSubscription(String uuid, String purchaseId, String startDate, String endDate) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair(ATTR_UUID, uuid));
		params.add(new BasicNameValuePair(ATTR_PURCHASE_ID, purchaseId));
		params.add(new BasicNameValuePair(ATTR_START_DATE, startDate));
		params.add(new BasicNameValuePair(ATTR_END_DATE, endDate));

		// Always encoded as UTF-8; unlike the other form bodies, this one has no protocol version.
		return URLEncodedUtils.format(params, DEFAULT_CHARSET);
	}

	/**
	 * @return JSON array string with the given banner events
	 */

	public String createParametersBannerEvent(List<BannerEvent> eventsArr) {

		// One JSON object per event, in list order; an empty list yields "[]".
		JSONArray arrayForReturn = new JSONArray();

		JSONObject jsonObj = null;

		for (BannerEvent bannerEvent : eventsArr) {
			jsonObj = new JSONObject();

			// If any put or the parsing of the element data fails, the trace is printed and the
			// partly filled object is still appended, so the array keeps one entry per event.
			try {
				jsonObj.put(ATTR_BANNER_ID, bannerEvent.getBannerId());
				jsonObj.put(ATTR_CHANNEL_ID, String.valueOf(MagazineApplication.getInstance().getChannelId()));
				jsonObj.put(ATTR_EVENT_TYPE, bannerEvent.getEventType());
				jsonObj.put(ATTR_ELEMENT_TYPE, bannerEvent.getElementType());
				jsonObj.put(ATTR_ELEMENT_GUID, bannerEvent.getElementGuid());
				jsonObj.put(ATTR_EVENT_TIME, bannerEvent.getEventTime());
				jsonObj.put(ATTR_PLATFORM, ATTR_OS_ANDROID);
				jsonObj.put(ATTR_DEVICE_ID, bannerEvent.getDeviceId());
				// The element data string is parsed into a JSON object, so it is nested as an
				// object, not sent as a quoted string.
				jsonObj.put(ATTR_ELEMENT_DATA, new JSONObject(bannerEvent.getElementData()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			arrayForReturn.put(jsonObj);
		}
		return arrayForReturn.toString();
	}

	/**
	 * Sends a POST and returns the whole reply body as a string, or null on any failure. A null
	 * content type means a form-encoded body.
	 */
	public String executePost(String targetURL, String urlParameters, String charset, String contentType) {
		URL url;
		HttpURLConnection connection = null;
		DataOutputStream wr = null;
		try {
			url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");

			if (contentType ==null) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			} else {
				connection.setRequestProperty("Content-Type", contentType);
			}

			// The Content-Length header is set only when there is a body to send.
			if (urlParameters != null && urlParameters.length() > 0) {
				connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
			}

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Asking for the output stream opens the connection, so an empty POST is still sent
			// even when nothing is written.
			wr = new DataOutputStream(connection.getOutputStream());
			if (urlParameters != null && urlParameters.length() > 0) {
				wr.write(urlParameters.getBytes(charset));
			}
			wr.flush();

			// For an HTTP error status, HttpURLConnection throws here, which ends in the catch
			// below and a null result.
			InputStream is = connection.getInputStream();
			response = NetworkUtils.streamToString(is);

		} catch (Exception e) {
			Log.w(e);
			return null;
		} finally {
			// The connection is disconnected on every path, then the writer is closed and any
			// close error is only logged.
			if (connection != null) {
				connection.disconnect();
			}
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
					Log.w(e);
				}
			}
		}
		return response;
	}

	public String executeGet(String targetURL, String urlParameters) {
		URL url;
		HttpURLConnection connection = null;
		try {
			// The parameters are appended after "?", e.g. target "/list" with "a=1" becomes
			// "/list?a=1".
			url = new URL(targetURL + "?" + urlParameters);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			// no request body: with output on, Android's connection turns the GET into a POST
			connection.setDoOutput(false);

			InputStream is = connection.getInputStream();
			response = NetworkUtils.streamToString(is);

		} catch (IOException e) {
			Log.w(e);
			return null;
		} catch (Exception e) {
			Log.e(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	/**
	 * login request
	 *
	 * @param login user login (user`s email/username)
	 * @param password user's password (might be missing)
	 */

	public String login(String login, String password) {
		// Returns the success URL, the server's status code, or null when the request failed.
		String reqBody = createParametersString(DEFAULT_CHARSET, login, password);
		String response = executePost("https://api.magazine.example/editorscripts/magazinelistiosbyuser.php", reqBody, DEFAULT_CHARSET, null);

		String responseCode = null;
		if (response != null) {
			responseCode = response.substring(0, response.indexOf("\n"));

			// On "1" the URL line is returned; any other code, such as "-4", is returned as it is.
			if (responseCode.equals(REQUEST_CODE_SUCCESS)) {
				return parseAnswer(response);
			} else {
				return responseCode;
			}
		} else {
			return null;
		}
	}

	public void sendSubriptionToServer(String uuid, String purchaseId, String startDate, String endDate) {
		String reqBody = createParametersSubscription(uuid, purchaseId, startDate, endDate);
		// The reply is ignored, so the caller cannot tell whether the subscription reached the
		// server.
		executePost("http://api.magazine.example/editorscripts/subscription.php", reqBody, DEFAULT_CHARSET, null);
	}

	public void sendBannerEvent(List<BannerEvent> eventsArr) {
		String reqBody = createParametersBannerEvent(eventsArr);
		// The whole batch goes to the URL of the first event; the list must not be empty, or
		// get(0) throws.
		executePost(eventsArr.get(0).getEventUrl(), reqBody, DEFAULT_CHARSET, "application/json");
	}

	public String feedback(String email, String title, String body) {
		String reqBody = createParametersFeedback(DEFAULT_CHARSET, email, title, body);
		// Returns the raw reply text, or null if executePost failed.
		return executePost("http://api.magazine.example/api/v2/client/feedback", reqBody, DEFAULT_CHARSET, null);
	}

	private String parseAnswer(String response) {
		String responseUrl = response.substring(response.indexOf(REQUEST_SUCCESS_START_WITH));
		responseUrl = responseUrl.substring(0, responseUrl.indexOf("\n"));

		return responseUrl;
	}

	/**
	 * Fetches the URL with a GET and returns the reply lines joined together, or null if the
	 * request fails.
	 */
	public String getMagazinesList(String jsonurl) {
		String page = null;
		BufferedReader br = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet req = new HttpGet();
			URI url = new URI(jsonurl);
			req.setURI(url);
			HttpResponse response;
			Log.v("Response executePost");

			response = client.execute(req);

			// The reader decodes with the platform default charset, not DEFAULT_CHARSET.
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			Log.v("Executed!");
			StringBuilder sb = new StringBuilder("");
			String line = "";
			while (true) {
				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
				int len = sb.length();
				if (len > 5) {
					if (sb.substring(len - 4).equals("\r\n\r\n")) {
						break;
					}
				}
			}
			br.close();
			sb.trimToSize();
			page = sb.toString();
			Log.v("Page = " + page);

		} catch (Exception e) {
			// Returns whatever page holds, which is null unless the failure came after it was
			// built.
			Log.w("Exception on getMagazinesList" + e.toString());
			return page;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.w(e);
				}
			}
		}
		return page;
	}

	/**
	 * Reads the reply the same way as getMagazinesList and returns the joined lines, or null on
	 * failure.
	 */
	public String getBanners(String urlForBanner) {
		String responseStr = null;
		BufferedReader br = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet req = new HttpGet();
			URI url = new URI(urlForBanner);
			req.setURI(url);
			HttpResponse response;

			response = client.execute(req);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuilder sb = new StringBuilder("");
			String line = "";
			while (true) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
				int len = sb.length();
				if (len > 5) {
					if (sb.substring(len - 4).equals("\r\n\r\n")) {
						break;
					}
				}
			}
			br.close();
			sb.trimToSize();
			responseStr = sb.toString();
			Log.v("Banner = " + response);

		} catch (Exception e) {
			// responseStr is still null here unless the failure came after it was assigned, so
			// callers should be ready for null.
			Log.w("Exception on getBanners" + e.toString());
			return responseStr;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.w(e);
				}
			}
		}
		return responseStr;
	}

}
