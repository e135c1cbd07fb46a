/*
 * Static helpers that read and write typed values in the application's default SharedPreferences,
 * fetched anew on each call from MagazineApplication's instance. Each setter uses commit(), which
 * writes synchronously, so the value is persisted when the call returns and the calling thread
 * waits for the write.
 */
package net.lanlemex.viewer.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.lanlemex.viewer.MagazineApplication;

/**
 * Static access to the application's default SharedPreferences.
 */
public class SettingsUtil {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MagazineApplication.getInstance());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Following SharedPreferences, reading a key that holds a value of another type, such as an
     * int, throws ClassCastException instead of returning the default.
     */
    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * Removing a key that is absent changes nothing; after removal, the getters return the default
     * they are given.
     */
    public static void removeSetting(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
