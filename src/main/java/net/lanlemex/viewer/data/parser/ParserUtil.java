/*
 * Value helpers for the parsers: reading "1"-style flags and showing a byte count as whole
 * megabytes in the app locale.
 */
package net.lanlemex.viewer.data.parser;

import android.content.Context;

import java.util.Locale;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;

public class ParserUtil {

	public static boolean convertStringToBoolean(String value) {
		// Only the exact string "1" is true; null, "true" and " 1" are all false.
		return "1".equals(value);
	}

    public static String formatFileSize(long fileSize){
        Context context = MagazineApplication.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;
        // Rounds to the nearest MiB: 1,572,864 bytes (1.5 MiB) gives 2.
        int megaBytes = (int) (fileSize / 1048576D + 0.5);
        // A size above zero never shows as 0: 100 bytes becomes 1, while exactly 0 stays 0.
        if (megaBytes == 0 && fileSize != 0)
            megaBytes = 1;
        return String.format(locale, "%d %s", megaBytes, context.getString(R.string.mb));
    }

}
