package net.lanlemex.viewer.utils;

import android.content.Context;

public class DimensionsUtil {

    /**
     * @return dp in pixels of this screen, rounded to the nearest whole pixel.
     */
    public static int convertDpToPixel(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
