package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.UriUtils;

@SuppressLint("ViewConstructor")
public class UrlLinkView extends LinkView {
    /**
     * onClick overwrites this when it adds the scheme prefix, so later taps see the prefixed
     * value.
     */
    private String targetUrl;
    private static final String URL_YOUTUBE_HTTP = "http://www.youtube.com/embed/";
    private static final String URL_YOUTUBE_HTTP_2 = "http://www.youtube.com/watch?v=";
    private static final String URL_YOUTUBE_HTTP_3 = "http://youtu.be/";
    private static final String URL_YOUTUBE_HTTPS = "https://www.youtube.com/embed/";
    private static final String URL_YOUTUBE_HTTPS_2 = "https://www.youtube.com/watch?v=";
    private static final String URL_YOUTUBE_HTTPS_3 = "https://youtu.be/";
    private static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.android.browser";
    private static final String DEFAULT_BROWSER_CLASS_NAME = DEFAULT_BROWSER_PACKAGE_NAME + ".BrowserActivity";
    private static final String CHROME_BROWSER_PACKAGE_NAME = "com.android.chrome";
    private static final String CHROME_BROWSER_CLASS_NAME = "com.google.android.apps.chrome.Main";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Filled once in the static block. Any match leads to the same launch, so the order of the
     * entries does not change the outcome.
     */
    private static final List<String> listYouTubeUrls = new ArrayList<String>();

    static {
        listYouTubeUrls.add(URL_YOUTUBE_HTTP);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS);
        listYouTubeUrls.add(URL_YOUTUBE_HTTP_2);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS_2);
        listYouTubeUrls.add(URL_YOUTUBE_HTTP_3);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS_3);
    }

    public UrlLinkView(Context context, String journalPath, String imagePath, String urlLink) {
        super(context, imagePath, journalPath);
        this.targetUrl = urlLink;
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View view) {
        Log.i("Output URL", targetUrl);

        if (!(targetUrl.startsWith(HTTP_PREFIX) || targetUrl.startsWith(HTTPS_PREFIX))) {
            targetUrl = HTTP_PREFIX + targetUrl;
        }

        boolean youtubeStarted = false;

        for (String currentYTubePath : listYouTubeUrls) {
            // This is a substring test, so the pattern may appear anywhere in the URL.
            if (targetUrl.indexOf(currentYTubePath) != -1) {
                Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW, UriUtils.convertStringToUri(targetUrl));
                defaultBrowserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                defaultBrowserIntent.setClassName(DEFAULT_BROWSER_PACKAGE_NAME, DEFAULT_BROWSER_CLASS_NAME);

                // An explicit class name that is not installed throws ActivityNotFoundException,
                // and the catch then tries the second browser class.
                try {
                    getContext().startActivity(defaultBrowserIntent);
                    youtubeStarted = true;
                } catch (ActivityNotFoundException anfe) {
                    Intent chromeBrowserIntent = new Intent(Intent.ACTION_VIEW, UriUtils.convertStringToUri(targetUrl));
                    chromeBrowserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    chromeBrowserIntent.setClassName(CHROME_BROWSER_PACKAGE_NAME, CHROME_BROWSER_CLASS_NAME);
                    youtubeStarted = false;

                    try {
                        getContext().startActivity(chromeBrowserIntent);
                        youtubeStarted = true;
                    } catch (ActivityNotFoundException anfe2) {
                        // No Chrome either; the generic view intent below takes over.
                    }

                }

                // The loop stops at the first matching entry whether or not a browser started, so
                // at most two explicit launches are tried.
                break;
            }
        }

        // Reached for non-matching URLs or when both explicit browsers are missing. Only this path
        // records analytics, and an ActivityNotFoundException from this launch is not caught here.
        if (!youtubeStarted) {
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.convertStringToUri(targetUrl));
            LanlemexAnalytics.internalLinkUrl(targetUrl);
            getContext().startActivity(intent);
        }
    }
}
