/*
 * After each measure pass, when Settings asks for it, works out the usable screen size in both
 * portrait and landscape and stores all four values in Settings. The current orientation uses this
 * layout's measured size plus the action bar height; the other orientation comes from the raw
 * display size minus status and navigation bar heights, chosen by tablet and soft-key detection.
 * Each bar height defaults to 0 when its theme attribute or system resource is unavailable.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.DeviceUtils;

public class CalculationLinearLayout extends LinearLayout {

    private static final String IDENTIFIER_NAME_STATUS_BAR = "status_bar_height";
    private static final String IDENTIFIER_NAME_NAVIGATION_BAR = "navigation_bar_height";
    private static final String IDENTIFIER_DEF_TYPE = "dimen";
    private static final String IDENTIFIER_DEF_PACKAGE = "android";
    private static final String GET_RAW_HEIGHT = "getRawHeight";
    private static final String GET_RAW_WIDTH = "getRawWidth";

    public CalculationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first so getMeasuredWidth and getMeasuredHeight below hold this pass's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (Settings.shouldCalculateScreenSize()) {
            int actionBarHeight = 0;
            if (getContext() != null) {
                // actionBarSize is read only from API 11; on older versions or an
                // UnsupportedOperationException it stays 0, and the array is recycled after
                // reading.
                if (getContext().getTheme() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    TypedArray actionBarSizeTypedArray = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                    try {
                        actionBarHeight = (int) actionBarSizeTypedArray.getDimension(0, 0);
                    } catch (UnsupportedOperationException e) {
                        actionBarHeight = 0;
                    }
                    actionBarSizeTypedArray.recycle();
                }
            }

            int statusBarHeight = 0;
            if (getContext() != null) {
                // getIdentifier returns 0 when the system has no such dimension, which leaves the
                // height 0.
                int resourceId = getContext().getResources().getIdentifier(IDENTIFIER_NAME_STATUS_BAR, IDENTIFIER_DEF_TYPE, IDENTIFIER_DEF_PACKAGE);
                if (resourceId > 0) {
                    statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                }
            }

            int navigationBarHeight = 0;
            if (getContext() != null) {
                int resourceId = getContext().getResources().getIdentifier(IDENTIFIER_NAME_NAVIGATION_BAR, IDENTIFIER_DEF_TYPE, IDENTIFIER_DEF_PACKAGE);
                if (resourceId > 0) {
                    navigationBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                }
            }

            // Raw size of the whole display including system bars: getRealMetrics from API 17,
            // otherwise getRawWidth and getRawHeight by reflection, where any failure is printed
            // and leaves 0.
            int width = 0;
            int height = 0;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            } else {
                try {
                    final Method getRawHeightMethod = Display.class.getMethod(GET_RAW_HEIGHT);
                    final Method getRawWidthMethod = Display.class.getMethod(GET_RAW_WIDTH);
                    try {
                        width = (Integer) getRawWidthMethod.invoke(display);
                        height = (Integer) getRawHeightMethod.invoke(display);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            // If either raw dimension is still 0, the getMetrics size is used instead.
            if (height == 0 || width == 0) {
                display.getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }

            boolean isPad = MagazineApplication.getInstance().isTablet();

            // Below API 14 hasPermanentMenuKey stays true, so soft keys are assumed only when the
            // DeviceUtils device check forces it; otherwise only with neither a permanent menu key
            // nor a hardware back key.
            boolean hasPermanentMenuKey = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                hasPermanentMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
            }
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasSoftKey = false;

            if (!hasPermanentMenuKey && !hasBackKey) {
                hasSoftKey = true;
            }

            if (DeviceUtils.isMeizu353Device()) {
                hasSoftKey = true;
            }

            int currentOrientation = DeviceUtils.getOrientation();

            final int deviceWidthPortrait;
            final int deviceHeightPortrait;

            final int deviceWidthLandscape;
            int deviceHeightLandscape;

            // Example, portrait phone with soft keys: measured 720x1100 and action bar 112 give
            // portrait 720x1212; raw 720x1280, navigation bar 96 and status bar 50 give landscape
            // width 1280-96 = 1184 and height 720-50 = 670. Tablets keep the full raw height as
            // landscape width but subtract the navigation bar from landscape height.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidthPortrait = getMeasuredWidth();
                deviceHeightPortrait =  getMeasuredHeight() + actionBarHeight;

                if (MagazineApplication.getInstance().isTablet()) {
                    deviceWidthLandscape = height;
                } else {
                    if (hasSoftKey) {
                        deviceWidthLandscape = height - navigationBarHeight;
                    } else {
                        deviceWidthLandscape = height;
                    }
                }

                deviceHeightLandscape = width - statusBarHeight;
                if (isPad || DeviceUtils.isMeizu353Device()) {
                    deviceHeightLandscape -= navigationBarHeight;
                }
            } else {
                // Orientation.LANDSCAPE
                deviceWidthPortrait = height;
                // In landscape, portrait width is the raw height, and portrait height is the raw
                // width minus the status bar, also minus the navigation bar on tablets or when
                // soft keys are assumed.
                if (isPad) {
                    deviceHeightPortrait = width - navigationBarHeight - statusBarHeight;
                } else {
                    if (hasSoftKey) {
                        deviceHeightPortrait = width - navigationBarHeight - statusBarHeight;
                    } else {
                        deviceHeightPortrait = width - statusBarHeight;
                    }
                }

                deviceWidthLandscape = getMeasuredWidth();
                deviceHeightLandscape = getMeasuredHeight() + actionBarHeight;
            }
            Settings.setDeviceWidthPortrait(deviceWidthPortrait);
            Settings.setDeviceHeightPortrait(deviceHeightPortrait);

            Settings.setDeviceWidthLandscape(deviceWidthLandscape);
            Settings.setDeviceHeightLandscape(deviceHeightLandscape);
        }
    }

}
