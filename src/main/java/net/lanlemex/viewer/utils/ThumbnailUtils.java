/*
 * Builds page thumbnails and copies of oversized images for a journal. createThumbnail loads a
 * page background from storage and saves a thumbnail scaled to 170 dp high. When the image exceeds
 * the GPU's maximum texture size, it also saves a smaller copy and points the page at it. The
 * texture limit is read once in the constructor, and initPageThumbnail calls createThumbnail only
 * for thumbnail files that do not exist yet.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.files.FileManager;

public class ThumbnailUtils {
    private final int THUMBNAIL_HEIGHT = 170;
    private int maxImageSize;
    private Context context;

    public ThumbnailUtils(Context context) {
        this.context = context;
        // The limit comes from GL_MAX_TEXTURE_SIZE through GLES10; the array starts at 0, and a 0
        // result means images are never resized.
        maxImageSize = getMaxImageSize();
    }

    private int getMaxImageSize() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }

    public void initPageThumbnail(Journal mag, String fullPath, Page page) {
        // Page numbers start at 1 but file names use a zero-based index: page 3 checks
        // pageLandscapeThumbnail2.png and pagePortraitThumbnail2.png.
        String pageIndex = String.valueOf(page.getNumber() - 1);

        File landscapeThumbnail = new File(fullPath + "pageLandscapeThumbnail" + pageIndex + ".png");
        // A landscape thumbnail is made only when the page names a nonblank landscape background.
        if (!landscapeThumbnail.exists()) {
            String landBackgroundFilename = page.getLandscapeBackgroundFilename();
            if (landBackgroundFilename != null && landBackgroundFilename.trim().length() > 0) {
                createThumbnail(page, Configuration.ORIENTATION_LANDSCAPE, mag);
            }
        }

        File portraitThumbnail = new File(fullPath + "pagePortraitThumbnail" + pageIndex + ".png");
        // Both branches create the portrait thumbnail, so it is attempted whenever the file is
        // missing.
        if (!portraitThumbnail.exists()) {
            String portrBackgroundFilename = page.getPortraitBackgroundFilename();
            if (portrBackgroundFilename != null && portrBackgroundFilename.trim().length() > 0) {
                createThumbnail(page, Configuration.ORIENTATION_PORTRAIT, mag);
            } else {
                createThumbnail(page, Configuration.ORIENTATION_PORTRAIT, mag);
            }
        }

    }

    public String createThumbnail(Page page, int orientation, Journal journal) {

        Bitmap thumbBitmap;
        Bitmap normalizedBitmap;
        String thumbPath = null;

        String filename;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            filename = page.getLandscapeBackgroundFilename();
        } else {
            filename = page.getPortraitBackgroundFilename();
        }

        try {
            Bitmap originalBitmap = FileManager.getInstance().getFromSDCard(journal, filename);

            // A null bitmap means the background could not be loaded; nothing is written and null
            // is returned.
            if (originalBitmap == null) {
                return null;
            }

            thumbBitmap = scaleDownBitmap(originalBitmap, THUMBNAIL_HEIGHT);
            thumbPath = saveThumbnailBitmap(page, orientation, thumbBitmap, journal);
            thumbBitmap.recycle();

            // Both the thumbnail and the normalized copy are derived from originalBitmap, so it is
            // recycled only after both are saved.
            if (isNormalizationNeeded(originalBitmap)) {
                normalizedBitmap = scaleDownBitmapToMaximum(originalBitmap);
                saveNormalizedBitmap(page, orientation, filename, normalizedBitmap, journal);
                normalizedBitmap.recycle();
            }

            originalBitmap.recycle();

        } catch (IOException e) {
            Log.e(e);
            return null;
        }

        return thumbPath;
    }

    private boolean isNormalizationNeeded(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // A limit of 0 or less turns normalization off; otherwise an image needs it when either
        // side exceeds the limit.
        return maxImageSize > 0 && (width > maxImageSize || height > maxImageSize);
    }

    public Bitmap scaleDownBitmapToMaximum(Bitmap source) {
        if (source == null || !isNormalizationNeeded(source)) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int newWidth;
        int newHeight;

        // The longer side becomes the limit and the other keeps the aspect ratio with integer
        // division: with a 4096 limit, 6000x3000 becomes 4096x2048, and a square becomes limit by
        // limit.
        if (sourceWidth > sourceHeight) {
            newWidth = maxImageSize;
            newHeight = (sourceHeight * newWidth) / sourceWidth;
        } else if (sourceWidth < sourceHeight) {
            newHeight = maxImageSize;
            newWidth = (sourceWidth * newHeight) / sourceHeight;
        } else {
            newWidth = maxImageSize;
            newHeight = maxImageSize;
        }

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
    }

    public Bitmap scaleDownBitmap(Bitmap image, int heightDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // dp are converted to pixels by display density, and the width follows the source aspect
        // ratio: 170 dp at density 2.0 gives 340 px high, so a 1200x1600 image becomes 255x340.
        int heightPx = (int) (heightDp * density);
        image = Bitmap.createScaledBitmap(image, (int) (heightPx * image.getWidth() / (double) image.getHeight()), heightPx, true);
        return image;
    }

    public void saveNormalizedBitmap(Page page, int orientation, String originalFileName, Bitmap normalizedBitmap, Journal journal) {
        String path = FileManager.getInstance().getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;

        String filename;

        try {
            // The new name is "-normalized-" plus the original, so page1.jpg becomes
            // -normalized-page1.jpg, written as PNG into the journal's save directory. The page is
            // renamed only after the save returns, so on an IOException it keeps its original
            // filename.
            filename = "-normalized-" + originalFileName;
            FileManager.getInstance().saveBitmapToSDCardPNG(normalizedBitmap, path, filename);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                page.setLandscapeBackgroundFilename(filename);
            } else {
                page.setPortraitBackgroundFilename(filename);
            }

        } catch (IOException e) {
            Log.e(e);
        }
    }

    public String saveThumbnailBitmap(Page page, int orientation, Bitmap thumbBitmap, Journal journal) throws IOException {
        String path = FileManager.getInstance().getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;

        String filename;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            filename = "pageLandscapeThumbnail" + (page.getNumber() - 1) + ".png";
        } else {
            filename = "pagePortraitThumbnail" + (page.getNumber() - 1) + ".png";
        }

        // An IOException here passes to createThumbnail, which logs it and returns null.
        FileManager.getInstance().saveBitmapToSDCardPNG(thumbBitmap, path, filename);

        return path + filename;
    }

}
