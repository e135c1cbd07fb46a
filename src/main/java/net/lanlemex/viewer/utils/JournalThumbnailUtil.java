/*
 * Picks one of four server thumbnail sizes (200x281, 319x448, 400x562, 638x896) and its matching
 * placeholder drawable for a journal list by comparing screen dimensions against pixel thresholds,
 * and builds the preview URL for a chosen size. The singleton captures one screen dimension and a
 * list-height dimension once, when first created, and the instance methods for the bottom view,
 * top view and landscape adapters all read those stored values. The static column method instead
 * reads landscape width and height from Settings on each call and also chooses how many columns to
 * show. Each result comes back as a ThumbnailInfo.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

/**
 * Provide functionality to calculate size of journal thumbnail, that has to be displayed on list
 */
public class JournalThumbnailUtil {

  /**
   * width, that will be taken from server for preview
   */
  private static final int SERVER_THUMBNAIL_WIDTH_200 = 200;
  /**
   * Widths and heights pair by position: 200 with 281, 319 with 448, 400 with 562 and 638 with
   * 896, and each pair has a placeholder drawable named after it.
   */
  private static final int SERVER_THUMBNAIL_WIDTH_319 = 319;
  private static final int SERVER_THUMBNAIL_WIDTH_400 = 400;
  private static final int SERVER_THUMBNAIL_WIDTH_638 = 638;

  private static final int SERVER_THUMBNAIL_HEIGHT_281 = 281;
  private static final int SERVER_THUMBNAIL_HEIGHT_448 = 448;
  private static final int SERVER_THUMBNAIL_HEIGHT_562 = 562;
  private static final int SERVER_THUMBNAIL_HEIGHT_896 = 896;

  /**
   * Removed from the archive name before it goes into the preview URL.
   */
  private static final String EXT_ZIP = ".zip";

  // thresholds for width
  private static final int DEVICE_WIDTH_THRESHOLD_300 = 300;
  /**
   * 640, 800 and 1400 split calculateSizeForBottomAdapter; 300, 400 and 500 split
   * calculateSizeForTopView, which first divides the width by 1.2.
   */
  private static final int DEVICE_WIDTH_THRESHOLD_640 = 640;

  private static final int DEVICE_WIDTH_THRESHOLD_800 = 800;
  private static final int DEVICE_WIDTH_THRESHOLD_1400 = 1400;
  private static final int DEVICE_WIDTH_THRESHOLD_400 = 400;

  // offsets, measured in pixels
  private static final int HEIGHT_OFFSET_BOTTOM_LANDSCAPE = 100;
  private static final int WIDTH_OFFSET_BOTTOM_LANDSCAPE = 100;
  /**
   * Subtracted from the scaled list height in calculateSizeForTopView before it is compared with a
   * thumbnail height.
   */
  private static final int HEIGHT_OFFSET_TOP_PORTRAIT = 100;

  /**
   * Read from resources during class initialization, so the application instance must already
   * exist when this class is first touched.
   */
  private static final int HEIGHT_OFFSET_LANDSCAPE = MagazineApplication.getInstance().getResources()
      .getDimensionPixelSize(R.dimen.journals_thumbnail_util_height_offset);
  /**
   * Compared in calculateSizeForTopAdapterLandscape against calculatedSmallestWidth, using strict
   * greater-than tests.
   */
  private static final int DEVICE_HEIGHT_THRESHOLD_900 = 900;
  private static final int DEVICE_HEIGHT_THRESHOLD_300 = 300;
  private static final int DEVICE_HEIGHT_THRESHOLD_400 = 400;
  private static final int DEVICE_HEIGHT_THRESHOLD_570 = 570;
  private static final int DEVICE_WIDTH_THRESHOLD_500 = 500;

  /**
   * Screen width if the device was in portrait when the singleton was built, otherwise screen
   * height; later rotations do not update it.
   */
  private int calculatedSmallestWidth;
  /**
   * Pixel size of the activity_display_list_height dimension, used as the available height in
   * calculateSizeForTopView.
   */
  private int calculatedHeightForPortrait;

  private static JournalThumbnailUtil instance;
  private boolean isTablet;

  /**
   * Creates the instance on the first call, so the screen values stored by the constructor reflect
   * the orientation at that moment.
   */
  public static JournalThumbnailUtil getInstance() {
    if (instance == null) {
      instance = new JournalThumbnailUtil();
    }
    return instance;
  }

  private JournalThumbnailUtil() {

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) MagazineApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(displayMetrics);

    // Taking the width in portrait and the height in landscape stores the same edge either way,
    // for example 1080 from a 1080x1920 screen in both orientations.
    if (DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      calculatedSmallestWidth = displayMetrics.widthPixels;
    } else {
      calculatedSmallestWidth = displayMetrics.heightPixels;
    }
    calculatedHeightForPortrait = MagazineApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_display_list_height);
    isTablet = MagazineApplication.getInstance().isTablet();
  }

  // calculation for BottomView

  /**
   * Provide size of thumbnail, that has to be displayed in bottom view
   */
  public ThumbnailInfo calculateSizeForBottomAdapter() {
    int afterCalculationWidth;
    int afterCalculationHeight;
    int resId;
    // First match wins: below 640 gives 200x281, 640 to 800 gives 319x448, 801 to 1400 gives
    // 400x562 and above 1400 gives 638x896; a value of 720 yields 319x448.
    if (calculatedSmallestWidth < DEVICE_WIDTH_THRESHOLD_640) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
      resId = R.drawable.journal_thumbnail_200_281;
    } else if (calculatedSmallestWidth <= DEVICE_WIDTH_THRESHOLD_800) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_319;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_448;
      resId = R.drawable.journal_thumbnail_319_448;
    } else if (calculatedSmallestWidth <= DEVICE_WIDTH_THRESHOLD_1400) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_400;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_562;
      resId = R.drawable.journal_thumbnail_400_562;
    } else {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_638;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_896;
      resId = R.drawable.journal_thumbnail_638_896;
    }

    return new ThumbnailInfo(new Size(afterCalculationWidth, afterCalculationHeight), resId);
  }

  /**
   * Static and independent of the singleton: it reads the landscape width and height from Settings
   * on each call and tries 3 columns, then 2. For each count it takes the largest thumbnail whose
   * combined width fits the width and whose height fits the height, each reduced by 100 pixels. If
   * nothing fits at 2 columns, the loop exits at 1 and keeps 200x281.
   */
  public static ThumbnailInfo calculateColumnsCountForBottomAdapterLandscape() {

    int calculatedSmallestWidth = Settings.getDeviceWidthLandscape();
    int calculatedSmallestHeight = Settings.getDeviceHeightLandscape();
    // smallest size is used when no column count down to 2 fits
    int afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
    int afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
    int resId = R.drawable.journal_thumbnail_200_281;
    int columnCount = 3;
    loop:
    while (columnCount != 1) {
      // Example: width 1280 and height 800 leave 1180 and 700; three 638s or three 400s exceed
      // 1180, but 3 x 319 = 957 fits and 448 < 700, so the result is 319x448 with 3 columns.
      if (calculatedSmallestWidth - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > columnCount * SERVER_THUMBNAIL_WIDTH_638 &&
          calculatedSmallestHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > SERVER_THUMBNAIL_HEIGHT_896) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_638;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_896;
        resId = R.drawable.journal_thumbnail_638_896;
        break loop;
      } else if (calculatedSmallestWidth - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > columnCount * SERVER_THUMBNAIL_WIDTH_400 &&
          calculatedSmallestHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > SERVER_THUMBNAIL_HEIGHT_562) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_400;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_562;
        resId = R.drawable.journal_thumbnail_400_562;
        break loop;
      } else if (calculatedSmallestWidth - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > columnCount * SERVER_THUMBNAIL_WIDTH_319 &&
          calculatedSmallestHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > SERVER_THUMBNAIL_HEIGHT_448) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_319;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_448;
        resId = R.drawable.journal_thumbnail_319_448;
        break loop;
      } else if (calculatedSmallestWidth - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > columnCount * SERVER_THUMBNAIL_WIDTH_200 &&
          calculatedSmallestHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE > SERVER_THUMBNAIL_HEIGHT_281) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
        resId = R.drawable.journal_thumbnail_200_281;
        break loop;
      }
      // Reaching this line means no size fitted at this count; the loop test stops at 1, so a
      // single column is never checked.
      columnCount--;
    }
    ThumbnailInfo thumbnailInf = new ThumbnailInfo(new Size(afterCalculationWidth, afterCalculationHeight), resId);
    // Only this method sets a column count; other ThumbnailInfo results report 0.
    thumbnailInf.setColumnCount(columnCount);
    return thumbnailInf;
  }

  // calculation for TopView

  /**
   * Provide size of thumbnail, that has to be displayed in top view
   */
  public ThumbnailInfo calculateSizeForTopView() {

    // Both inputs are scaled down by 1.2 and truncated, so 720 becomes 600.
    int calculatedSmallestWidth = (int) (this.calculatedSmallestWidth / 1.2);
    int calculatedHeightForPortrait = (int) (this.calculatedHeightForPortrait / 1.2);
    int afterCalculationWidth;
    int afterCalculationHeight;
    int resId;
    int afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_200;
    int afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_281;
    int resIdPrev = R.drawable.journal_thumbnail_200_281;
    boolean valuesShouldBeTaken = false;
    // The width picks a size (below 300, 300 to 399, 400 to 499, 500 and up). Except for the
    // smallest, a size whose height exceeds the scaled list height minus 100 drops one step, with
    // no second check.
    if (calculatedSmallestWidth < DEVICE_WIDTH_THRESHOLD_300) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
      resId = R.drawable.journal_thumbnail_200_281;
    } else if (calculatedSmallestWidth < DEVICE_WIDTH_THRESHOLD_400) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_319;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_448;
      resId = R.drawable.journal_thumbnail_319_448;
      // Example: a scaled width of 350 and a scaled height of 500 give 500 - 100 = 400 < 448, so
      // 319x448 becomes 200x281.
      if (calculatedHeightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT < afterCalculationHeight) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
        resId = R.drawable.journal_thumbnail_200_281;
        afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_200;
        afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_281;
        resIdPrev = R.drawable.journal_thumbnail_200_281;
        valuesShouldBeTaken = true;
      }
    } else if (calculatedSmallestWidth < DEVICE_WIDTH_THRESHOLD_500) {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_400;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_562;
      resId = R.drawable.journal_thumbnail_400_562;
      if (calculatedHeightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT < afterCalculationHeight) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_319;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_448;
        resId = R.drawable.journal_thumbnail_319_448;
        afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_319;
        afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_448;
        resIdPrev = R.drawable.journal_thumbnail_319_448;
        valuesShouldBeTaken = true;
      }
    } else {
      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_638;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_896;
      resId = R.drawable.journal_thumbnail_638_896;
      if (calculatedHeightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT < afterCalculationHeight) {
        afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_400;
        afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_562;
        resId = R.drawable.journal_thumbnail_400_562;
        afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_400;
        afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_562;
        resIdPrev = R.drawable.journal_thumbnail_400_562;
        valuesShouldBeTaken = true;
      }
    }
    // The Prev values are set only together with the flag and always equal the stepped-down size,
    // so either return gives the same result.
    if (valuesShouldBeTaken) {
      return new ThumbnailInfo(new Size(afterCalculationWidthPrev, afterCalculationHeightPrev), resIdPrev);
    }
    return new ThumbnailInfo(new Size(afterCalculationWidth, afterCalculationHeight), resId);
  }

  // calculation for Adapter landscape orientation
  // smallestDeviceWidth is used

  /**
   * Provide size of thumbnail, that has to be displayed in adapter in case of landscape orientation
   */
  public ThumbnailInfo calculateSizeForAdapterLandscape() {
    return calculateSizeForTopAdapterLandscape(false);
  }

  /**
   * Provide size of thumbnail, that has to be displayed in top adapter in case of landscape orientation
   */
  public ThumbnailInfo calculateSizeForTopAdapterLandscapeForSide() {
    return calculateSizeForTopAdapterLandscape(true);
  }

  /**
   * Provide size of thumbnail, that has to be displayed in adapter in case of landscape orientation
   *
   * @param topAdapter if true, the next smaller thumbnail size is returned
   */
  private ThumbnailInfo calculateSizeForTopAdapterLandscape(boolean topAdapter) {

    int afterCalculationWidth;
    int afterCalculationHeight;
    int resId;
    int afterCalculationWidthPrev;
    int afterCalculationHeightPrev;
    int resIdPrev;

    // Thresholds use strict greater-than: above 900 gives 638x896, above 570 gives 400x562, above
    // 400 gives 319x448 and anything else gives 200x281. Each branch also records the next smaller
    // size, with 200x281 serving as its own smaller size.
    if (calculatedSmallestWidth > DEVICE_HEIGHT_THRESHOLD_900) {

      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_638;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_896;
      resId = R.drawable.journal_thumbnail_638_896;

      afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_400;
      afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_562;
      resIdPrev = R.drawable.journal_thumbnail_400_562;

    } else if (calculatedSmallestWidth > DEVICE_HEIGHT_THRESHOLD_570) {

      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_400;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_562;
      resId = R.drawable.journal_thumbnail_400_562;

      afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_319;
      afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_448;
      resIdPrev = R.drawable.journal_thumbnail_319_448;

    } else if (calculatedSmallestWidth > DEVICE_HEIGHT_THRESHOLD_400) {

      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_319;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_448;
      resId = R.drawable.journal_thumbnail_319_448;

      afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_200;
      afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_281;
      resIdPrev = R.drawable.journal_thumbnail_200_281;

    } else {

      afterCalculationWidth = SERVER_THUMBNAIL_WIDTH_200;
      afterCalculationHeight = SERVER_THUMBNAIL_HEIGHT_281;
      resId = R.drawable.journal_thumbnail_200_281;

      afterCalculationWidthPrev = SERVER_THUMBNAIL_WIDTH_200;
      afterCalculationHeightPrev = SERVER_THUMBNAIL_HEIGHT_281;
      resIdPrev = R.drawable.journal_thumbnail_200_281;

    }
    // Example: a stored value of 720 returns 400x562 for the adapter and 319x448 for the side
    // variant.
    if (topAdapter) {
      return new ThumbnailInfo(new Size(afterCalculationWidthPrev, afterCalculationHeightPrev), resIdPrev);
    }
    return new ThumbnailInfo(new Size(afterCalculationWidth, afterCalculationHeight), resId);
  }

//========================================================

  public static String getThumbnailUrl(Context context, Size size, Journal journal) {
    // Formats the preview_url_base string resource with the archive name (every .zip occurrence
    // removed), then the width and height; for example, archive issue.zip at 319x448 passes issue,
    // 319 and 448.
    return context.getString(R.string.preview_url_base,
        journal.getArchiveName().replace(EXT_ZIP, ""),
        size.width,
        size.height);
  }

  //========================================================


  /**
   * Class, that holds information about thumbnail(drawable resource and size)
   */
  public static class ThumbnailInfo {

    Size size;
    int resId;
    int columnCount;

    /**
     * Size and resource are fixed here; the column count is the only value set afterwards.
     */
    public ThumbnailInfo(Size size, int resId) {
      this.size = size;
      this.resId = resId;
    }

    public Size getSize() {
      return size;
    }

    public int getResId() {
      return resId;
    }

    /**
     * Get count of columns in list
     * @return number of columns calculated for landscape orientation, 0 if it was not set
     */
    public int getColumnCount() {
      return columnCount;
    }

    /**
     * Called by calculateColumnsCountForBottomAdapterLandscape with the count it settled on, from
     * 1 to 3.
     */
    public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
    }
  }

}
