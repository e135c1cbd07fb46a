/*
 * Keeps small pieces of app state between sessions, each stored through SettingsUtil under its own
 * private string key. Every getter passes the value it returns when nothing is stored. Each setter
 * and getter pair shares a key, so a value written by one is read back by the other, and the
 * removal methods delete keys so the getters fall back to their defaults. Both login and coupons
 * have two credential pairs: a current pair and a separate saved pair. ServerSettings reads the
 * authorization state, the current credentials, the region channel and the channel-refresh flag
 * when it builds its URLs.
 */
package net.lanlemex.viewer.settings;

/**
 * Used for keeping different types of data between sessions.
 * 
 */
public class Settings {
    /**
     * Fragment ids stored under the latest-fragment key; the journal view id (0) is also the
     * default when nothing was stored.
     */
    public static final int ACTIVITY_DISPLAY_FRAGMENT_JOURNAL_VIEW = 0;
    public static final int ACTIVITY_DISPLAY_FRAGMENT_JOURNAL_TABLE_VIEW = 1;

    /**
     * Marks the download channel link as stale so it is requested again.
     */
    private static final String REFRESH_DOWNLOAD_CHANNEL_LINK = "refresh_download_channel_link";
    /**
     * The saved login pair, distinct from the current pair under CURRENT_LOGIN and CURRENT_PASS;
     * removeUserData clears only this pair.
     */
    private static final String SAVED_LOGIN = "saved_login";
    private static final String SAVED_PASS = "saved_pass";
    private static final String FIRST_LAUNCH = "first_launch";
    
    /**
     * Returned by getSelectedRegionChannel until a region channel has been stored.
     */
    private static final int REGION_SELECTED_DEFAULT_VALUE = -1;
    private static final String REGION_SELECTION = "region_selection";
    private static final String REGION_SELECTED = "region_selected";
    
    private static final String AUTHORIZATION_STATE = "authorization_state";
    private static final String DEVICE_WIDTH_PORTRAIT = "device_width_portrait";
    private static final String DEVICE_HEIGHT_PORTRAIT = "device_height_portrait";
    private static final String DEVICE_HEIGHT_LANDSCAPE = "device_height_landscape";
    private static final String DEVICE_WIDTH_LANDSCAPE = "device_width_landscape";
    private static final String RATE_ME_LAUNCHES_COUNT = "rate_me_launches_count";
    /**
     * showRateMeDialog compares the count for equality with this value, so only a count of exactly
     * five asks for the dialog.
     */
    private static final int RATE_ME_LAUNCHES_COUNT_THRESHOLD = 5;
    private static final String COUPONS_LOGIN = "COUPONS_LOGIN";
    private static final String COUPONS_PASS = "COUPONS_PASS";
    private static final String LATEST_APPLICATION_VERSION = "latest_application_version";
    private static final String COUPONS_AUTHORIZATION_STATE = "COUPONS_AUTHORIZATION_STATE";
    
    private static final String COUPONS_SAVED_LOGIN = "COUPONS_SAVED_LOGIN";
    private static final String COUPONS_SAVED_PASS = "COUPONS_SAVED_PASS";
    
    private static final String ACTIVITY_DISPLAY_LATEST_FRAGMENT = "activity_display_journal_latest_fragment";
    private static final String JOURNAL_VIEW_LAST_PAGE = "journal_view_last_page";
    
    public static final int JOURNAL_VIEW_LAST_PAGE_DEFAULT_VALUE = 0;

    private static final String LAST_JOURNALS_UPDATE = "last_journals_update";
    /**
     * Returned by getLastJournalUpdate when no update time has been saved.
     */
    public static final long LAST_JOURNALS_UPDATE_DEFAULT_VALUE = -1L;
    private static final String CURRENT_LOGIN = "current_login";
    private static final String CURRENT_PASS = "current_pass";
    private static final String APPS_FLYER_DIALOG_ACCEPTED = "APPS_FLYER_DIALOG_ACCEPTED";


    /**
     * Records only that a choice was made; the chosen channel itself is stored separately by
     * setSelectedRegionChannel.
     */
    public static void saveRegionSelection() {
        SettingsUtil.setBoolean(REGION_SELECTION, true);
    }
    public static boolean isRegionSelected() {
        return SettingsUtil.getBoolean(REGION_SELECTION, false);
    }
    /**
     * Returns -1 when no channel was stored; ServerSettings appends whatever this returns when
     * regions are supported.
     */
    public static int getSelectedRegionChannel() {
        return SettingsUtil.getInt(REGION_SELECTED, REGION_SELECTED_DEFAULT_VALUE);
    }
    public static void setSelectedRegionChannel(int selectedRegion) {
        SettingsUtil.setInt(REGION_SELECTED, selectedRegion);
    }

    /**
     * @return last journal view page where user stopped before closing 
     *         viewer. Is used for next opening of the same journal to open 
     *         this page.
     */
    public static int getJournalViewLastPage() {
        return SettingsUtil.getInt(JOURNAL_VIEW_LAST_PAGE, JOURNAL_VIEW_LAST_PAGE_DEFAULT_VALUE);
    }

    /**
     * Saves current page of currently opened journal view so when user will
     * opens journal again {@link #getJournalViewLastPage()} will returns value 
     * that represents page where user finished viewing journal previous time.
     * @param lastPage
     */
    public static void setJournalViewLastPage(int lastPage) {
        SettingsUtil.setInt(JOURNAL_VIEW_LAST_PAGE, lastPage);
    }

    /**
     * Defaults to ACTIVITY_DISPLAY_FRAGMENT_JOURNAL_VIEW when nothing was stored.
     */
    public static int getLatestActivityDisplayJournalFragment() {
        return SettingsUtil.getInt(ACTIVITY_DISPLAY_LATEST_FRAGMENT, ACTIVITY_DISPLAY_FRAGMENT_JOURNAL_VIEW);
    }

    public static void setLatestActivityDisplayJournalFragment(int fragmentId) {
        SettingsUtil.setInt(ACTIVITY_DISPLAY_LATEST_FRAGMENT, fragmentId);
    }

    /**
     * ServerSettings reads this flag to force a fresh login for the channel link, and sets it back
     * to false after a login returns a link.
     */
    public static void setRefreshDownloadChannelLink(boolean shouldRefresh) {
        SettingsUtil.setBoolean(REFRESH_DOWNLOAD_CHANNEL_LINK, shouldRefresh);
    }

    public static boolean shouldRefreshDownloadChannelLink() {
        return SettingsUtil.getBoolean(REFRESH_DOWNLOAD_CHANNEL_LINK, false);
    }

    public static void saveLastJournalUpdate(long lastJournalUpdate) {
        SettingsUtil.setLong(LAST_JOURNALS_UPDATE, lastJournalUpdate);
    }

    public static long getLastJournalUpdate() {
        return SettingsUtil.getLong(LAST_JOURNALS_UPDATE, LAST_JOURNALS_UPDATE_DEFAULT_VALUE);
    }

    /**
     * @return username of the currently logged user.
     */
    public static String getCurrentUsername() {
        return SettingsUtil.getString(CURRENT_LOGIN, null);
    }

    /**
     * @return password of the currently logged user.
     */
    public static String getCurrentPassword() {
        return SettingsUtil.getString(CURRENT_PASS, null);
    }

    /**
     * @return saved username, or null if none was saved.
     */
    public static String getUsername() {
        return SettingsUtil.getString(SAVED_LOGIN, null);
    }

    /**
     * @see #getUsername()
     */
    public static String getPassword() {
        return SettingsUtil.getString(SAVED_PASS, null);
    }

    /**
     * ServerSettings takes the stored channel link path only when this flag is true; it defaults
     * to false.
     */
    public static void setAuthorized(boolean state) {
        SettingsUtil.setBoolean(AUTHORIZATION_STATE, state);
    }

    public static boolean isAuthorized() {
        return SettingsUtil.getBoolean(AUTHORIZATION_STATE, false);
    }

    /**
     * Writes the saved pair; saveCurrentUserData writes the separate current pair that
     * ServerSettings logs in with.
     */
    public static void saveUserData(String login, String password) {
        SettingsUtil.setString(SAVED_LOGIN, login);
        SettingsUtil.setString(SAVED_PASS, password);
    }

    public static void saveCurrentUserData(String login, String password) {
        SettingsUtil.setString(CURRENT_LOGIN, login);
        SettingsUtil.setString(CURRENT_PASS, password);
    }

    /**
     * Removes only the saved pair; clearCurrentUserData removes the current pair.
     */
    public static void removeUserData() {
        SettingsUtil.removeSetting(SAVED_LOGIN);
        SettingsUtil.removeSetting(SAVED_PASS);
    }

    /**
     * Removes currently logged in user data (name, password).
     */
    public static void clearCurrentUserData() {
    	SettingsUtil.removeSetting(CURRENT_LOGIN);
    	SettingsUtil.removeSetting(CURRENT_PASS);
    }

    /**
     * Reports true until applyFirstLaunch stores false, including when nothing has been stored
     * yet.
     */
    public static boolean isFirstLaunch() {
        return SettingsUtil.getBoolean(FIRST_LAUNCH, true);
    }

    public static void applyFirstLaunch() {
        SettingsUtil.setBoolean(FIRST_LAUNCH, false);
    }

    /**
     * @return stored latest application version, or an empty string if none 
     *         was stored.
     */
    public static String getLatestApplicationVersion() {
        return SettingsUtil.getString(LATEST_APPLICATION_VERSION, "");
    }

    public static void setLatestApplicationVersion(String latestApplicationVersion) {
        SettingsUtil.setString(LATEST_APPLICATION_VERSION, latestApplicationVersion);
    }

    /**
     * Reads the count, defaulting to 0, and stores it plus one; five calls starting from zero
     * leave the count at 5.
     */
    public static void incrementRateMeCount() {
        SettingsUtil.setInt(RATE_ME_LAUNCHES_COUNT, SettingsUtil.getInt(RATE_ME_LAUNCHES_COUNT, 0) + 1);
    }

    /**
     * True only while the count equals five. A sixth increment makes it false again, as does
     * annulRateMeCount resetting the count to zero.
     */
    public static boolean showRateMeDialog() {
        return SettingsUtil.getInt(RATE_ME_LAUNCHES_COUNT, 0) == RATE_ME_LAUNCHES_COUNT_THRESHOLD;
    }

    public static void annulRateMeCount() {
        SettingsUtil.setInt(RATE_ME_LAUNCHES_COUNT, 0);
    }

    /**
     * Each of the four dimensions has its own key; any that is left at 0 makes
     * shouldCalculateScreenSize return true.
     */
    public static void setDeviceWidthPortrait(int deviceWidthPortrait) {
        SettingsUtil.setInt(DEVICE_WIDTH_PORTRAIT, deviceWidthPortrait);
    }

    public static void setDeviceHeightPortrait(int deviceHeightPortrait) {
        SettingsUtil.setInt(DEVICE_HEIGHT_PORTRAIT, deviceHeightPortrait);
    }

    public static void setDeviceWidthLandscape(int deviceWidthLandscape) {
        SettingsUtil.setInt(DEVICE_WIDTH_LANDSCAPE, deviceWidthLandscape);
    }

    public static void setDeviceHeightLandscape(int deviceHeightLandscape) {
        SettingsUtil.setInt(DEVICE_HEIGHT_LANDSCAPE, deviceHeightLandscape);
    }

    /**
     * Returns 0 when no size was stored, the same value shouldCalculateScreenSize treats as
     * missing.
     */
    public static int getDeviceWidthPortrait() {
        return SettingsUtil.getInt(DEVICE_WIDTH_PORTRAIT, 0);
    }

    public static int getDeviceHeightPortrait() {
        return SettingsUtil.getInt(DEVICE_HEIGHT_PORTRAIT, 0);
    }

    public static int getDeviceWidthLandscape() {
        return SettingsUtil.getInt(DEVICE_WIDTH_LANDSCAPE, 0);
    }

    public static int getDeviceHeightLandscape() {
        return SettingsUtil.getInt(DEVICE_HEIGHT_LANDSCAPE, 0);
    }

    /**
     * True when any of the four stored sizes is missing or zero, for example when both portrait
     * values are set but the landscape width is still unset.
     */
    public static boolean shouldCalculateScreenSize() {
        return SettingsUtil.getInt(DEVICE_WIDTH_LANDSCAPE, 0) == 0
                || SettingsUtil.getInt(DEVICE_WIDTH_PORTRAIT, 0) == 0
                || SettingsUtil.getInt(DEVICE_HEIGHT_LANDSCAPE, 0) == 0
                || SettingsUtil.getInt(DEVICE_HEIGHT_PORTRAIT, 0) == 0;
    }

    /**
     * The current coupons credentials, written by saveCouponsLocalData and kept apart from the
     * saved pair under COUPONS_SAVED_LOGIN and COUPONS_SAVED_PASS.
     */
    public static String getCouponsUsername() {
        return SettingsUtil.getString(COUPONS_LOGIN, null);
    }

    public static String getCouponsPassword() {
        return SettingsUtil.getString(COUPONS_PASS, null);
    }
    
    public static String getCouponsSavedUsername() {
        return SettingsUtil.getString(COUPONS_SAVED_LOGIN, null);
    }

    public static String getCouponsSavedPassword() {
        return SettingsUtil.getString(COUPONS_SAVED_PASS, null);
    }

    /**
     * Coupons authorization has its own flag, separate from the main AUTHORIZATION_STATE, and
     * defaults to false.
     */
    public static void setCouponsAuthorized(boolean state) {
        SettingsUtil.setBoolean(COUPONS_AUTHORIZATION_STATE, state);
    }

    public static boolean isCouponsAuthorized() {
        return SettingsUtil.getBoolean(COUPONS_AUTHORIZATION_STATE, false);
    }

    public static void saveCouponsLocalData(String login, String password) {
        SettingsUtil.setString(COUPONS_LOGIN, login);
        SettingsUtil.setString(COUPONS_PASS, password);
    }
    
    /**
     * Removes only the current coupons pair; the saved pair stays until clearCouponsSavedData is
     * called.
     */
    public static void clearCouponsLocalData() {
    	SettingsUtil.removeSetting(COUPONS_LOGIN);
        SettingsUtil.removeSetting(COUPONS_PASS);
    }
    
    public static void clearCouponsSavedData() {
    	SettingsUtil.removeSetting(COUPONS_SAVED_LOGIN);
        SettingsUtil.removeSetting(COUPONS_SAVED_PASS);
    }
    
    public static void saveCouponsSavedData(String login, String password) {
        SettingsUtil.setString(COUPONS_SAVED_LOGIN, login);
        SettingsUtil.setString(COUPONS_SAVED_PASS, password);
    }
    
    /**
     * Defaults to false; once appsFlyerDialogAccepted sets it, nothing in this class sets it back.
     */
    public static boolean isAppsFlyerDialogAccepted() {
        return SettingsUtil.getBoolean(APPS_FLYER_DIALOG_ACCEPTED, false);
    }
    
    public static void appsFlyerDialogAccepted() {
        SettingsUtil.setBoolean(APPS_FLYER_DIALOG_ACCEPTED, true);
    }
}
