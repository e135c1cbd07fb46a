/*
 * Defines the percent scale for download, unpacking and page preparation, which ends at 200 rather
 * than 100; in two-pages-per-screen mode unpacking starts at 75 and page resizing fills 120 to
 * 200, otherwise unpacking starts at 150.
 */
package net.lanlemex.viewer.service;

import net.lanlemex.viewer.MagazineApplication;

/**
 * Используется с LanlemexService для определения процентов
 */
public class ProgressHelper
{
    public static final int DONE = 200;

    public static final int START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE = 120;

    /**
     * 80 - значит, что еще 80 прибавляем
     */
    public static final int START_CREATE_THUMBNAILS_AND_RESIZING_LENGTH_2PPS_MODE = 80;

    private static final int START_UNPACK = 150;

    private static final int UNPACK_LENGTH = 49;

    // значения для 2PPS режима
    private static final int START_UNPACK_2PPS_MODE = 75;
    private static final int UNPACK_LENGTH_2PPS_MODE = 45;

    public static int getStartUnpack()
    {
        // Reads the mode on each call, so the value follows the application's current setting.
        return MagazineApplication.getInstance().isTwoPagesPerScreenSupported() ? START_UNPACK_2PPS_MODE : START_UNPACK;
    }

    public static int getUnpackLength()
    {
        return MagazineApplication.getInstance().isTwoPagesPerScreenSupported() ? UNPACK_LENGTH_2PPS_MODE : UNPACK_LENGTH;
    }
}
