package net.lanlemex.viewer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Build values of this app (a city guide). Plain static fields, read directly by the code.
 */
public class BuildConfiguration {

    public enum AppType {
        Viewer, Brand, Single
    }

    /**
     * How pages are paired on a landscape screen. NONE shows one page per screen.
     */
    public enum TwoPagesPerScreen {
        NONE, FIRST_WITH_SECOND, FIRST_SEPARATELY
    }

    public enum BannerPosition {
        TOP, BOTTOM
    }

    public enum BannerType {
        ADMOB, IMAGE
    }

    public static AppType appType = AppType.Brand;

    public static boolean isRegionsSupported = true;

    /**
     * Region title -> server channel, in the order the regions are offered.
     */
    public static Map<String, Integer> regionsMap = new LinkedHashMap<String, Integer>();

    static {
        regionsMap.put("Moscow", 101);
        regionsMap.put("Saint Petersburg", 102);
    }

    public static TwoPagesPerScreen twoPagesPerScreen = TwoPagesPerScreen.FIRST_SEPARATELY;

    public static BannerPosition bannerPosition = BannerPosition.BOTTOM;

    public static BannerType bannerType = BannerType.ADMOB;

    public static boolean admin = false;

    public static boolean bannerActive = true;

    /**
     * An admin build also lists unpublished journals.
     */
    public static boolean isAdmin() {
        return admin;
    }

    public static boolean isBannerActive() {
        return bannerActive;
    }
}
