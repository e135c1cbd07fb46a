/*
 * Computes the on-screen size of a journal page so that its aspect ratio matches the thumbnail.
 * The page is fitted to the device width or, for landscape-only magazines in landscape, to the
 * device height.
 */
package net.lanlemex.viewer.utils;

import android.content.res.Configuration;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class JournalViewerHelper {

  // Server
  private static final int SERVER_CANVAS_WIDTH_LANDSCAPE = 1024;
  private static final int SERVER_CANVAS_HEIGHT_LANDSCAPE = 748;
  private static final int SERVER_CANVAS_WIDTH_PORTRAIT = 768;
  private static final int SERVER_CANVAS_HEIGHT_PORTRAIT = 1004;

  public static Size getInscribedImageSize(
      int pageIndex,
      Size currentJournalThumbnailFullSize,
      boolean isTwoPagesPerScreenMode,
      int magazineOrientation,
      boolean hasLandscapeOrientationOnly,
      boolean is2PPSpageLandscape) {

    int serverCanvasHeight = SERVER_CANVAS_HEIGHT_PORTRAIT;
    int serverCanvasWidth = SERVER_CANVAS_WIDTH_PORTRAIT;
    if (magazineOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      serverCanvasHeight = SERVER_CANVAS_HEIGHT_LANDSCAPE;
      serverCanvasWidth = SERVER_CANVAS_WIDTH_LANDSCAPE;
    }

    // diff is how much narrower the page is than the server canvas once scaled to the canvas
    // height. For example, 638x896 on the portrait canvas gives round(638*1004/896) = 715, so diff
    // is 53. A wider page makes it negative. The thumbnail width and height are divisors, so both
    // must be non-zero.
    int imageWidthServer = Math.round((float) currentJournalThumbnailFullSize.width * serverCanvasHeight / currentJournalThumbnailFullSize.height);
    int diff = serverCanvasWidth - imageWidthServer;

    int inscribedImageWidth;
    int inscribedImageHeight;

    if (DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

      inscribedImageWidth = Settings.getDeviceWidthPortrait();
      // Single-page mode narrows the width by diff; with a width of 1080 and a diff of 53 the
      // width is 1027 and the height is round(896*1027/638) = 1442.
      if (!isTwoPagesPerScreenMode) {
        inscribedImageWidth -= diff;
      }
      inscribedImageHeight = Math.round((float) currentJournalThumbnailFullSize.height * inscribedImageWidth / currentJournalThumbnailFullSize.width);

    } else {

      // Height fitting is used only for a landscape-only magazine when is2PPSpageLandscape is
      // false, and the diff adjustment is skipped there.
      if (!hasLandscapeOrientationOnly || is2PPSpageLandscape) {
        inscribedImageWidth = Settings.getDeviceWidthLandscape();
        if (!isTwoPagesPerScreenMode) {
          inscribedImageWidth -= diff;
        }
        inscribedImageHeight = Math.round((float) currentJournalThumbnailFullSize.height * inscribedImageWidth / currentJournalThumbnailFullSize.width);
      } else {
        inscribedImageHeight = Settings.getDeviceHeightLandscape();
        inscribedImageWidth = Math.round((float) currentJournalThumbnailFullSize.width * inscribedImageHeight / currentJournalThumbnailFullSize.height);
      }

    }

    return new Size(inscribedImageWidth, inscribedImageHeight);
  }

}
