/*
 * Static queries about the device, read from the application context and Build: orientation, a
 * device id, OpenGL ES 2 support, free external storage, a readable device name and checks for a
 * few specific models.
 */
package net.lanlemex.viewer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import net.lanlemex.viewer.MagazineApplication;

public class DeviceUtils {

    public static int getOrientation() {
        return MagazineApplication.getInstance().getResources().getConfiguration().orientation;
    }

    public static String getId() {
        return Settings.System.getString(MagazineApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean isSupportsEs2() {
        ActivityManager activityManager = (ActivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
        // lower 16 bits, so 0x20000 means OpenGL ES 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    public static long getAvailableBytes() throws IllegalArgumentException {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long before multiplying stops large volumes from overflowing int; for
        // example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000.
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. For example, manufacturer samsung with model
        // GT-I9300 gives Samsung GT-I9300, and manufacturer HTC with model HTC One gives HTC One.
        if (model != null && model.startsWith(manufacturer)) {
            return capitalizeDeviceName(model);
        } else {
            return capitalizeDeviceName(manufacturer) + " " + model;
        }
    }

    private static String capitalizeDeviceName(String deviceName) {
        // A null or empty name becomes an empty string.
        if (deviceName == null || deviceName.length() == 0) {
            return "";
        }
        char first = deviceName.charAt(0);
        if (Character.isUpperCase(first)) {
            return deviceName;
        } else {
            return Character.toUpperCase(first) + deviceName.substring(1);
        }
    }

    private static final String DEVICE_MANUFACTURE_MEIZU = "Meizu";
    private static final String DEVICE_MODEL_M353 = "M353";
    private static final String DEVICE_MODEL_RITMIX_RMD_720 = "RMD-720";

    public static boolean isPreJBDevice() {
        // True below API level 18.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isMeizu353Device() {
        // Both checks are exact, case-sensitive matches.
        return Build.MANUFACTURER.equals(DEVICE_MANUFACTURE_MEIZU)
                && Build.MODEL.equals(DEVICE_MODEL_M353);
    }

    public static boolean isRitmixDevice() {
        return Build.MODEL.equals(DEVICE_MODEL_RITMIX_RMD_720);
    }

}
