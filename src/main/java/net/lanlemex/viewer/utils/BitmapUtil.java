package net.lanlemex.viewer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapUtil {

    /**
     * BLACK: a dark image, to be written on in white. WHITE: a light image, written on in black.
     */
    public enum Gamma {
        BLACK, WHITE
    }

    private static final int LUMINANCE_MIDDLE = 128;
    private static final int BLUR_RADIUS = 8;

    public static Gamma getBitmapGammaOfPixel(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        double luminance = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
        return luminance < LUMINANCE_MIDDLE ? Gamma.BLACK : Gamma.WHITE;
    }

    /**
     * @return a blurred copy of the bitmap (a box blur, applied across and then down).
     */
    public static Bitmap createBlurEffectBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[width * height];
        boxBlur(pixels, buffer, width, height, 1, width);
        boxBlur(buffer, pixels, height, width, width, 1);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on each side along one direction.
     * Lines are "lineLength" pixels long, "step" apart within a line, and "lineStep" apart.
     */
    private static void boxBlur(int[] in, int[] out, int lineLength, int lineCount, int step, int lineStep) {
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            for (int i = 0; i < lineLength; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(lineLength - 1, i + BLUR_RADIUS);
                for (int k = from; k <= to; k++) {
                    int pixel = in[start + k * step];
                    a += Color.alpha(pixel);
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                }
                int count = to - from + 1;
                out[start + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least the requested size on both
     * sides; 1 when the image is not larger than requested.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @return left and right side by side, top-aligned, or null if either is missing.
     */
    public static Bitmap combineBitmapsLeftSide(Bitmap left, Bitmap right) {
        if (left == null || right == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(left, 0f, 0f, null);
        canvas.drawBitmap(right, left.getWidth(), 0f, null);
        return result;
    }
}
