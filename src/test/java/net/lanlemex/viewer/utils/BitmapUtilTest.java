/*
 * Checks BitmapUtil's picture helpers under Robolectric. A dark pixel rates Gamma.BLACK and a
 * yellow one WHITE. The blur keeps the width and the far sides of a half-black cover but greys its
 * middle edge. The sample size for a 1200×1600 page shown at 300×400 is 4. Joining two pages gives
 * a bitmap as wide as both and as tall as the taller.
 */
package net.lanlemex.viewer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /**
     * Makes an ARGB_8888 bitmap erased to one colour, so every pixel reads back as that colour
     * until it is set.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void darkCoverGetsWhiteTextAndItsBlurIsSoftened() {
        assertEquals(BitmapUtil.Gamma.BLACK, BitmapUtil.getBitmapGammaOfPixel(filled(4, 4, Color.rgb(20, 30, 90)), 0, 0));
        assertEquals(BitmapUtil.Gamma.WHITE, BitmapUtil.getBitmapGammaOfPixel(filled(4, 4, Color.YELLOW), 0, 0));

        // a white cover with a black left half: the edge turns grey, the far sides stay
        Bitmap cover = filled(40, 10, Color.WHITE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                cover.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap blurred = BitmapUtil.createBlurEffectBitmap(cover);
        assertEquals(40, blurred.getWidth());
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
        // Pixels 19 and 20 sit on either side of the black/white border at x = 20, so the blur
        // must have mixed both of them.
        assertNotEquals(Color.BLACK, blurred.getPixel(19, 5));
        assertNotEquals(Color.WHITE, blurred.getPixel(20, 5));
    }

    @Test
    public void pageImagesAreSampledDownAndJoinedSideBySide() {
        // 1200×1600 against 300×400 is a ratio of 4 on each side, so 4 is expected; a 200×300 page
        // already fits 300×400, so it gets 1.
        assertEquals(4, BitmapUtil.calculateInSampleSize(1200, 1600, 300, 400));
        assertEquals(1, BitmapUtil.calculateInSampleSize(200, 300, 300, 400));

        Bitmap spread = BitmapUtil.combineBitmapsLeftSide(filled(30, 40, Color.RED), filled(20, 50, Color.BLUE));
        // The width is 30 + 20 and the height is the taller page's 50, not the first page's 40.
        assertEquals(50, spread.getWidth());
        assertEquals(50, spread.getHeight());
        assertNull(BitmapUtil.combineBitmapsLeftSide(null, filled(1, 1, Color.RED)));
    }
}
