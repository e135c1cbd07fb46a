/*
 * Maps page coordinates laid out for a fixed iPad screen, 1024x748 in landscape or 768x1004 in
 * portrait, onto an image of another size. getIPadInformation fits the bitmap into that screen and
 * records its size and centring margins. getXCoordinate and getYCoordinate use those to turn an
 * iPad point into an image pixel. calculateScale gives the plain ratio of an image to the screen.
 */
package net.lanlemex.viewer.utils;

import android.content.res.Configuration;

import net.lanlemex.viewer.ui.journal.view.custom_view_pager.IPadInformation;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class IPadTransformationUtil {

    // iPad 1024x748
    public static final int I_PAD_WIDTH_LANDSCAPE = 1024;
    public static final int I_PAD_HEIGHT_LANDSCAPE = 748;
    /**
     * Portrait screen size; the landscape size is above.
     */
    public static final int I_PAD_WIDTH_PORTRAIT = 768;
    public static final int I_PAD_HEIGHT_PORTRAIT = 1004;


    public static Scale calculateScale(Size backgroundImage, int orientation) {
        Scale result = new Scale();
        int iPadWidth;
        int iPadHeight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iPadWidth = I_PAD_WIDTH_LANDSCAPE;
            iPadHeight = I_PAD_HEIGHT_LANDSCAPE;
        } else {
            iPadWidth = I_PAD_WIDTH_PORTRAIT;
            iPadHeight = I_PAD_HEIGHT_PORTRAIT;
        }
        // Uses float division; for example, a 2048x1496 image in landscape gives x = 2048 / 1024 =
        // 2.0 and y = 1496 / 748 = 2.0.
        result.x = (float) backgroundImage.width / iPadWidth;
        result.y = (float) backgroundImage.height / iPadHeight;
        return result;
    }


    public static int getXCoordinate(int x, int imageWidth, IPadInformation iPadInformation) {
        // Removes the left margin, then scales by the fitted width. With margin 12, fitted width
        // 1000, x 512 and image width 2000, (512 - 12) / 1000 = 0.5, so the result is 1000.
        x -= iPadInformation.getPage2bgDeltaX();
        double percentageOfX = (double) x / iPadInformation.getBackgroundSizeOnIPad().width;
        return (int) (imageWidth * percentageOfX);
    }


    public static int getYCoordinate(int y, int imageHeight, IPadInformation iPadInformation) {
        // Same mapping vertically, using the top margin and the fitted height.
        y -= iPadInformation.getPage2bgDeltaY();
        double percentageOfY = (double) y / iPadInformation.getBackgroundSizeOnIPad().height;
        return (int) (imageHeight * percentageOfY);
    }

    public static IPadInformation getIPadInformation(Size bitmapSize, int orientation) {
        Size backgroundSizeOnIPad;
        int page2bgDeltaX;
        int page2bgDeltaY;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Size iPadSize = new Size(IPadTransformationUtil.I_PAD_WIDTH_LANDSCAPE, IPadTransformationUtil.I_PAD_HEIGHT_LANDSCAPE);
            backgroundSizeOnIPad = TransformationUtil.getInscribedImageSizeLandscape(bitmapSize, iPadSize);
            // Each margin is half the leftover space, truncated by integer division; a fitted
            // 1000x748 image gives (1024 - 1000) / 2 = 12 and 0.
            page2bgDeltaX = (IPadTransformationUtil.I_PAD_WIDTH_LANDSCAPE - backgroundSizeOnIPad.width) / 2;
            page2bgDeltaY = (IPadTransformationUtil.I_PAD_HEIGHT_LANDSCAPE - backgroundSizeOnIPad.height) / 2;
        } else {
            Size iPadSize = new Size(IPadTransformationUtil.I_PAD_WIDTH_PORTRAIT, IPadTransformationUtil.I_PAD_HEIGHT_PORTRAIT);
            backgroundSizeOnIPad = TransformationUtil.getInscribedImageSizePortrait(bitmapSize, iPadSize);
            page2bgDeltaX = (IPadTransformationUtil.I_PAD_WIDTH_PORTRAIT - backgroundSizeOnIPad.width) / 2;
            page2bgDeltaY = (IPadTransformationUtil.I_PAD_HEIGHT_PORTRAIT - backgroundSizeOnIPad.height) / 2;
        }
        // The constructor takes the Y margin before the X margin.
        return new IPadInformation(backgroundSizeOnIPad, page2bgDeltaY, page2bgDeltaX);
    }

}
