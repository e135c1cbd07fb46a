/*
 * Checks connectivity. hasConnection asks ConnectivityManager whether an active network is
 * connected. noConnection also sends a HEAD request to a given URL through ping and treats any
 * failure as no connection. streamToString reads a stream into text line by line and closes it.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lanlemex.viewer.MagazineApplication;

public class NetworkUtils {
    public static boolean hasConnection() {
        return hasConnection(MagazineApplication.getInstance());
    }

    public static boolean hasConnection(Context context) {
        boolean hasConnection = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            hasConnection = nInfo != null && nInfo.isConnected();
        } catch (Exception e) {
            // Any failure here, such as the service lookup throwing, is logged as a warning and
            // reported as no connection.
            Log.w(e);
        }

        return hasConnection;
    }

    /**
     * Returns true unless an active network is connected and the ping succeeds; an exception also
     * yields true.
     */
    public static boolean noConnection(Context context, String pingUrl) {
        boolean noConnection = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            boolean hasConnection = nInfo != null && nInfo.isConnected();

            if (hasConnection) {
                if (ping(pingUrl)) {
                    noConnection = false;
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return noConnection;
    }

    private static boolean ping(String pingUrl) {
        boolean result = false;
        HttpURLConnection connection = null;

        try {
            URL u = new URL(pingUrl);

            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setRequestProperty("Accept-Encoding", "");
            // Any response code counts as reachable, even an error status; only an exception, such
            // as a malformed URL or a failed connection, leaves the result false.
            connection.getResponseCode();

            result = true;
        } catch (Exception e) {
            Log.i(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    public static String streamToString(InputStream is) {
        BufferedReader reader = null;
        // Each line is appended with "\n", so "\r\n" endings become "\n" and nonempty output ends
        // with a newline. On a read error the text read so far is returned, and the stream is
        // closed in every case.
        reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.w(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w(e);
            }
        }

        return sb.toString();
    }
}
