/*
 * Reports usage events by handing a fixed tag, an event name and any detail values to Log.i in one
 * array. Each public method fixes its own event name and passes at most one detail, such as a
 * journal caption, a link target, a page number or the simple class name of an activity. The class
 * keeps no state, so the methods may be called in any order and from any screen.
 */
package net.lanlemex.viewer;

import android.app.Activity;

import net.lanlemex.viewer.utils.Log;

/**
 * The usage events the app reports. They are written to the app's log.
 */
public class LanlemexAnalytics {

    private static final String TAG = "Analytics:";

    /**
     * Builds a new array one slot longer than the arguments so the tag always sits at index 0 and
     * the values follow in order; event("link_page", 5) yields {"Analytics:", "link_page", 5}.
     */
    private static void event(Object... values) {
        Object[] messages = new Object[values.length + 1];
        messages[0] = TAG;
        System.arraycopy(values, 0, messages, 1, values.length);
        Log.i(messages);
    }

    public static void journalDownloadStarted(String caption) {
        event("journal_download_started", caption);
    }

    public static void journalDownloadFinished(String caption) {
        event("journal_download_finished", caption);
    }

    public static void journalReadingStarted(String caption) {
        event("journal_reading_started", caption);
    }

    public static void internalLinkUrl(String url) {
        event("link_url", url);
    }

    public static void internalLinkMail(String mail) {
        event("link_mail", mail);
    }

    public static void internalLinkPhone(String phone) {
        event("link_phone", phone);
    }

    /**
     * The int is boxed to an Integer by the varargs call and is not turned into text here.
     */
    public static void internalLinkPage(int page) {
        event("link_page", page);
    }

    public static void selectRegion(String region) {
        event("select_region", region);
    }

    /**
     * Only the simple class name is logged, so two activities with the same name in different
     * packages log alike; a null activity throws NullPointerException at getClass().
     */
    public static void activityStarted(Activity activity) {
        event("activity_started", activity.getClass().getSimpleName());
    }

    public static void activityStopped(Activity activity) {
        event("activity_stopped", activity.getClass().getSimpleName());
    }

    public static void loadJournals() {
        event("load_journals");
    }

    public static void navigationShown() {
        event("navigation_shown");
    }

    public static void purchasedJournal() {
        event("purchased_journal");
    }

    public static void purchasedSubscribe() {
        event("purchased_subscribe");
    }

    public static void interactiveAudio() {
        event("interactive_audio");
    }

    public static void interactiveVideo() {
        event("interactive_video");
    }

    public static void interactiveSlideShow() {
        event("interactive_slideshow");
    }

    public static void interactiveMapTap() {
        event("interactive_map_tap");
    }

    public static void interactiveHtmlTapped() {
        event("interactive_html_tapped");
    }

    public static void interactiveTextTap() {
        event("interactive_text_tap");
    }
}
