/*
 * Builds combined background images for pages in 2PPS mode. initPageBackground handles portrait
 * and landscape separately, each only when the page reports that orientation.
 * processBackgroundImage loads the page's background and its second-page background from the
 * journal folder and halves both. It passes them to BitmapUtil.combineBitmapsLeftSide, saves any
 * result as a JPEG under the page's 2PPS background name, and then recycles every bitmap it made.
 */
package net.lanlemex.viewer.files;

import android.graphics.Bitmap;

import java.io.IOException;

import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.StringUtilities;

public class ScalePageBackground {

    private static final String TWO_PPS_MODE_SUFFIX = "_2_pps";

    public void initPageBackground(Journal journal, Page page) throws IOException {
        if (page.is2PPSMode() && page.hasPortraitOrientationFor2PPS()) {
            processBackgroundImage(Page.BackgroundType.PORTRAIT, journal, page);
        }

        if (page.is2PPSMode() && page.hasLandscapeOrientationFor2PPS()) {
            processBackgroundImage(Page.BackgroundType.LANDSCAPE, journal, page);
        }
    }

    private void processBackgroundImage(Page.BackgroundType backgroundType, Journal journal, Page page) throws IOException {
        String backgroundFilename = page.getBackgroundFilename(backgroundType);
        String backgroundFilename2Page = page.getBackgroundFilenameFor2Page(backgroundType);

        // If either file name is null or empty, nothing is loaded or written.
        if (StringUtilities.isNullOrEmpty(backgroundFilename) || StringUtilities.isNullOrEmpty(backgroundFilename2Page))
            return;

        String magazineFilesPath = FileManager.getInstance().getMagazineDirectory(journal);

        Bitmap image = FileManager.getInstance().getFromSDCard(journal, backgroundFilename);
        Bitmap image2Page = FileManager.getInstance().getFromSDCard(journal, backgroundFilename2Page);

        // Halving uses integer division, so a 2048x1537 image becomes 1024x768.
        Bitmap halfOfImage = Bitmap.createScaledBitmap(image, image.getWidth() / 2, image.getHeight() / 2, true);
        Bitmap halfOfImage2Page = Bitmap.createScaledBitmap(image2Page, image2Page.getWidth() / 2, image2Page.getHeight() / 2, true);

        Bitmap newImage = BitmapUtil.combineBitmapsLeftSide(halfOfImage, halfOfImage2Page);
        if (newImage != null) {
            String newBackgroundFileName;
            if (backgroundType == Page.BackgroundType.PORTRAIT) {
                newBackgroundFileName = page.getBackgroundFilename(Page.BackgroundType.PORTRAIT_2PPS_MODE);
            } else if (backgroundType == Page.BackgroundType.LANDSCAPE) {
                newBackgroundFileName = page.getBackgroundFilename(Page.BackgroundType.LANDSCAPE_2PPS_MODE);
            } else {
                newBackgroundFileName = backgroundFilename;
            }
            // Written into the journal's folder, replacing any file with that name.
            FileManager.getInstance().saveBitmapToSDCardJPG(newImage, magazineFilesPath, newBackgroundFileName);
        }

        // Recycling frees the pixel memory right away instead of waiting for garbage collection,
        // since several large page images are handled in turn.
        if (image != null)
            image.recycle();
        if (halfOfImage != null)
            halfOfImage.recycle();
        if (image2Page != null)
            image2Page.recycle();
        if (halfOfImage2Page != null)
            halfOfImage2Page.recycle();
        if (newImage != null)
            newImage.recycle();
    }

    public static String get2PPSBackgroundFilename(String screenBackgroundFilename) {
        // The suffix goes before the last four characters, so bg.png becomes bg_2_pps.png. A name
        // shorter than four characters makes substring throw.
        String firstPart = screenBackgroundFilename.substring(0, screenBackgroundFilename.length() - 4);
        String secondPart = screenBackgroundFilename.substring(screenBackgroundFilename.length() - 4);
        return firstPart + TWO_PPS_MODE_SUFFIX + secondPart;
    }

}
