/*
 * Extends ViewPager so that each page's background image can be panned with one finger and pinch-
 * or double-tap-zoomed, while the page's interactive element views are moved and resized to stay
 * in place over the image. Each page is registered by calling addPageBackground and then addView
 * for each element, both keyed by pager position in a VisualMagazine. Each VisualBackground holds
 * a start rect, a current rect, a scale and a touch delta that the pan and zoom code read and
 * rewrite. Every touch first goes through a GestureDetector bound to the selected page (taps,
 * double taps and flings), then to pan or pinch handling. It reaches ViewPager's own paging only
 * when the page is not zoomed, or when a fast fling has unlocked paging. Layout is done only by
 * rewriting RelativeLayout margins and sizes, and page tracking works only after
 * setCustomOnPageChangeListener installs the internal listener.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.elements.InfoBlockView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.IPadTransformationUtil;
import net.lanlemex.viewer.utils.JournalViewerHelper;

public class CustomViewPager extends ViewPager {

    /**
     * Second colour passed with the magazine's backlight colour when building each element's
     * highlight animation.
     */
    private static final String BACKUP_COLOR = "#00ff00";

    /**
     * Marker for currentPagePosition meaning that no selected page is waiting to be reported as
     * shown.
     */
    public static final int POSITION_UNDEFINED = -1;

    /**
     * Bounds on the horizontal shift that moveBackground rejected. Vertical panning is tried only
     * while that shift stays strictly between -200 and 200 pixels, so a mostly sideways drag on an
     * unzoomed page does not also slide it up or down.
     */
    private static final int MAX_RIGHT_OVERDRIVE = 200;

    private static final int MAX_LEFT_OVERDRIVE = -200;

    /**
     * Divisor for how far the pinch midpoint drifts from the screen centre. A midpoint 300 px left
     * of centre moves the zoomed image 10 px right on each move event.
     */
    private static final int ZOOM_VELOCITY = 30;

    /**
     * Largest background width as a multiple of its start width. getMaxScale returns 3.0 here and
     * 2.0 (MAX_SCALE) for landscape without two-pages-per-screen.
     */
    private static final double MAX_SCALE_PORTRAIT = 3.00;
    private static final double MAX_SCALE = 2.00;
    private static final double MAX_SCALE_LANDSCAPE_2PPS = 3.00;

    private static final int MAX_SHOW_MENU_DELAY = 1500;
    private static final int MIN_SHOW_MENU_DELAY = 500;

    /**
     * Fraction of the system's maximum fling velocity that a vertical fling must exceed to unlock
     * paging while zoomed. With a maximum of 8000 px/s, that is anything above 800 px/s.
     */
    private static final float NEXT_PAGE_VELOCITY = 0.1f;

    private CustomOnPageChangeListener pageChangeListener;
    /**
     * Position of the last selected page. It decides whether onPageSelected rebuilds the gesture
     * detector, and which page's elements onSaveInstanceState saves.
     */
    private int lastPage = 0;

    private OnShowOptionMenuListener showOptionMenuListener = null;

    /**
     * Finger distance at the previous two-finger event, or -1 when no pinch is in progress.
     * zoomPage grows the background by the change from this value.
     */
    private double lastDistance = -1;

    private boolean start = false;
    /**
     * Recomputed by moveBackground on every one-finger move. moveElements reads these flags to
     * decide which axes the element margins must follow.
     */
    private boolean verticalScroll = false;
    private boolean horizontalScroll = false;
    /**
     * Latest page offset fraction from onPageScrolled. Pinch zoom runs only when it is exactly 0,
     * that is, while the pager rests on a page and is not mid-swipe.
     */
    private float positionOffsetScrolled = 0;

    /**
     * Screen size for the orientation seen at construction, fixed for this view's lifetime. The
     * pan clamps, the menu zone and the double-tap zoom all use it.
     */
    private final int deviceWidth;
    private final int deviceHeight;
    private final int centerXCoordinate;
    private final int centerYCoordinate;

    /**
     * Set when the second finger lifts so that the remaining finger does not pan until the next
     * ACTION_DOWN. The stored touch delta still belongs to the original down position, so panning
     * from it would move the image by the wrong offset.
     */
    private boolean skipMoving = false;
    /**
     * Set when a new page is selected. It is reported once through onPageShownCustom when
     * scrolling goes idle, then reset to POSITION_UNDEFINED.
     */
    private int currentPagePosition = POSITION_UNDEFINED;
    /**
     * While zoomed, touches reach ViewPager paging only when this is true. A fast fling sets it,
     * and selecting a page clears it.
     */
    private boolean isScrollingToNextPageAvailable = false;
    private boolean isInZoomMode = false;
    /**
     * Lets onFling grant paging only once per page. A fling that unlocks paging clears it, and the
     * next page selection sets it again.
     */
    private boolean isPageChangedForVelocity = true;

    /**
     * Per-position store of backgrounds, element views and transformation data, shared by every
     * touch, zoom and layout method.
     */
    private VisualMagazine visualMagazine = new VisualMagazine();

    /**
     * Bound to page 0 at first. onPageSelected swaps in a detector for the new position, so tap
     * and double-tap handling always act on the selected page.
     */
    private GestureDetector gestureDetector =
            new GestureDetector(getContext(), new GestureListener(0));

    /**
     * Reads the orientation once, so width, height and screen centre describe the screen as it was
     * when the view was inflated.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = Settings.getDeviceWidthLandscape();
            deviceHeight = Settings.getDeviceHeightLandscape();
        } else {
            deviceWidth = Settings.getDeviceWidthPortrait();
            deviceHeight = Settings.getDeviceHeightPortrait();
        }

        centerXCoordinate = deviceWidth / 2;
        centerYCoordinate = deviceHeight / 2;
    }

    /**
     * True when the last move panned along either axis. moveBackgroundAndElements repositions the
     * elements only in that case.
     */
    public boolean isAnyScroll() {
        return horizontalScroll || verticalScroll;
    }

    /**
     * Cancels a pending onPageShownCustom report that would otherwise fire at the next idle scroll
     * state.
     */
    public void undefineCurrentPagePosition() {
        currentPagePosition = POSITION_UNDEFINED;
    }

    /**
     * Internal listener that tracks the selected page, rebuilds the gesture detector and forwards
     * selection and shown events to the custom listener.
     */
    private OnPageChangeListener createPageChangeListener() {
        return new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reselecting the same position neither rebuilds the detector nor queues a shown
                // report. Because lastPage starts at 0, the first selection of page 0 keeps the
                // initial detector.
                if (lastPage != position) {
                    currentPagePosition = position;
                    lastPage = position;
                    gestureDetector = new GestureDetector(getContext(), new GestureListener(position));
                }

                // The zoom and fling flags are reset only inside this null check. With no custom
                // listener set they keep their values across page changes.
                if (pageChangeListener != null) {
                    isScrollingToNextPageAvailable = false;
                    isInZoomMode = false;
                    isPageChangedForVelocity = true;

                    pageChangeListener.onPageSelectedCustom(position);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int px) {
                // v is the offset fraction of the visible page. It is 0 only when the pager is
                // exactly on a page.
                positionOffsetScrolled = v;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires the shown callback once per selection, after the swipe animation settles.
                if (state == SCROLL_STATE_IDLE && currentPagePosition != POSITION_UNDEFINED) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageShownCustom(currentPagePosition);
                    }
                    currentPagePosition = POSITION_UNDEFINED;
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees every event first, so taps, double taps and flings are recognised
        // whether or not the pager then handles the event.
        gestureDetector.onTouchEvent(event);

        boolean result = true;
        int position = getCurrentItem();
        int touches = event.getPointerCount();

        // One finger pans the background. Two or more fingers zoom, but only when the pager is not
        // between pages.
        if (touches == 1)
            moveAction(event, position);
        else if (touches > 1) {
            if (positionOffsetScrolled == 0)
                zoomAction(event, position);
        }

        // Unzoomed pages always reach ViewPager paging. Zoomed pages reach it only after a fast
        // fling has set isScrollingToNextPageAvailable. Otherwise the event is consumed with true
        // and paging does not move.
        if (!isInZoomMode) {
            result = defaultTouchEvent(event);
        } else if (isScrollingToNextPageAvailable) {
            result = defaultTouchEvent(event);
        }

        return result;
    }

    /**
     * Any IllegalArgumentException thrown by ViewPager's own touch handling is swallowed and
     * reported as not handled.
     */
    private boolean defaultTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            // ignored
        }
        return result;
    }

    /**
     * Uses screen coordinates (getRawX/getRawY), which are compared directly with the background
     * margins and with deviceHeight. It always returns true.
     */
    private boolean moveAction(MotionEvent event, int position) {
        int x, y, action;

        x = (int) event.getRawX();
        y = (int) event.getRawY();

        VisualPage visualPage = visualMagazine.getVisualPage(position);
        VisualBackground visualBackground = visualPage.getBackground();

        action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stores the offset between the finger and the background's top-left corner. For
                // example, a finger at x=400 with leftMargin -100 gives a delta of 500, so moving
                // the finger to 350 puts the left edge at -150 with no jump.
                calculateMovingStartPosition(x, y, visualBackground.getView(),
                        visualBackground.getTouchDelta());
                // A fresh gesture lifts the pan block left over from a previous pinch.
                skipMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!start)
                    start = true;
                if (!skipMoving)
                    moveBackgroundAndElements(x, y, visualPage);
                break;
            case MotionEvent.ACTION_UP:
                // Checked on every lift, including the end of a drag. On an unzoomed page, a lift
                // in the top or bottom band opens the options menu.
                boolean onSpecialZone = onSpecialZone(x, y, visualPage);
                if (!onSpecialZone && start)
                    start = false;
                break;
        }

        return true;
    }

    /**
     * Saves the finger's offset from the background's current margins into the background's touch
     * delta, which moveBackground later subtracts.
     */
    private void calculateMovingStartPosition(int x, int y, View view, Position touchDelta) {
        int dx, dy;

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();

        dx = x - params.leftMargin;
        dy = y - params.topMargin;

        touchDelta.set(dx, dy);
    }

    /**
     * Opens the options menu only when the page is at its unzoomed size and the lift point counts
     * as a menu zone. It returns whether the menu was requested.
     */
    private boolean onSpecialZone(int x, int y, VisualPage visualPage) {

        boolean result = false;

        if (!visualPage.isZoomed()
                && inBottomTopZone(x, y)) {
            showOptionMenu();
            result = true;
        }

        return result;
    }

    /**
     * While the listener reports the navigation UI as visible, every point counts as the zone.
     * Otherwise the zone is a band twice the button minimum height at the top and at the bottom.
     * For example, 48 px gives 96, so on a 1920 px screen y<96 or y>1824.
     */
    private boolean inBottomTopZone(int x, int y) {
        boolean result = false;

        if ((showOptionMenuListener != null) && showOptionMenuListener.isNavigationUiVisible())
            result = true;
        else {
            int clickableArea = getContext().getResources().getDimensionPixelSize(
                    R.dimen.journals_view_adapter_item_button_min_height) * 2;

            if ((y > deviceHeight - clickableArea) || (y < clickableArea)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Pans the background, then moves the elements along the same axes. It returns the horizontal
     * shift that was rejected.
     */
    private int moveBackgroundAndElements(int x, int y, VisualPage visualPage) {
        int boundsWidthDiff = 0;
        VisualBackground visualBackground = visualPage.getBackground();

        boundsWidthDiff = moveBackground(x, y, visualBackground);
        if (isAnyScroll()) {
            for (PageElementView pageElement : visualPage.getPageViews()) {
                moveElements(pageElement, visualBackground);
            }
        }
        return boundsWidthDiff;
    }

    /**
     * Horizontal move rules: accept the move if the image still spans the whole screen width,
     * clamp to 0 when the left edge would leave the screen's left side, and clamp to
     * deviceWidth-width when the right edge would leave the right side. Otherwise, for example
     * with an unzoomed image as wide as the screen, it refuses the move and returns the rejected
     * shift.
     */
    private int moveBackground(int x, int y, VisualBackground visualBackground) {
        final View view = visualBackground.getView();
        int boundsWidthDiff = 0;
        int newLeftMargin, viewRightBound, viewWidth;
        int newTopMargin, viewBottomBound, viewHeight;

        Position touchDelta = visualBackground.getTouchDelta();

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        viewWidth = params.width;
        int oldLeftMargin = params.leftMargin;

        newLeftMargin = x - touchDelta.x;

        viewRightBound = newLeftMargin + viewWidth;

        if (newLeftMargin <= 0 && viewRightBound >= deviceWidth) {
            horizontalScroll = true;
        } else if (oldLeftMargin < 0 && newLeftMargin > 0) {
            // Example: width 2160 on a 1080 px screen with oldLeft -500, dragged 600 px right,
            // gives newLeft 100, which is clamped here to 0.
            newLeftMargin = 0;
            horizontalScroll = true;
        } else if (oldLeftMargin + viewWidth > deviceWidth
                && viewRightBound < deviceWidth) {
            newLeftMargin = deviceWidth - viewWidth;
            horizontalScroll = true;
        } else {
            horizontalScroll = false;
            // The rejected shift feeds the overdrive check below. For an unzoomed full-width page,
            // any sideways drag lands here.
            boundsWidthDiff = newLeftMargin - oldLeftMargin;
            newLeftMargin = params.leftMargin;
        }

        if (horizontalScroll)
            params.leftMargin = newLeftMargin;

        newTopMargin = params.topMargin;

        // A sideways drag of 250 px on an unzoomed page fails this check, so its small vertical
        // component is ignored.
        if (MAX_LEFT_OVERDRIVE < boundsWidthDiff && boundsWidthDiff < MAX_RIGHT_OVERDRIVE) {
            viewHeight = params.height;
            int oldTopMargin = params.topMargin;

            newTopMargin = y - touchDelta.y;
            viewBottomBound = newTopMargin + viewHeight;

            // Vertical rules mirror the horizontal ones: accept the move while the image covers
            // the full height, pin the top at 0, or pin the bottom at deviceHeight.
            if (newTopMargin <= 0
                    && viewBottomBound >= deviceHeight) {
                verticalScroll = true;
            } else if (oldTopMargin <= 0 && newTopMargin > 0) {
                newTopMargin = 0;
                verticalScroll = true;
            } else if (oldTopMargin + viewHeight >= deviceHeight
                    && viewBottomBound < deviceHeight) {
                newTopMargin = deviceHeight - viewHeight;
                verticalScroll = true;
            } else {
                verticalScroll = false;
                // As for the left margin, the current rectangle keeps the real top.
                newTopMargin = params.topMargin;
            }

            if (verticalScroll)
                params.topMargin = newTopMargin;

        } else {
            verticalScroll = false;
        }
        // Only x and y of the current rect change here. Its width and height stay as the last zoom
        // left them, and moveElements and zoomElement use this rect to place the elements.
        visualBackground.getCurrentParams().set(newLeftMargin, newTopMargin);
        view.setLayoutParams(params);
        return boundsWidthDiff;
    }

    /**
     * Element position = its offset inside the unzoomed page × background scale + background
     * top-left. For example, x 100, scale 2, background x -300 gives leftMargin -100. Elements
     * from the next page of a spread are shifted by half the current background width, and only
     * the axes that actually scrolled are updated.
     */
    private void moveElements(PageElementView pageElement, VisualBackground visualBackground) {

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) pageElement.getLayoutParams();

        Rect viewParams = pageElement.getViewSize();

        Scale scale = visualBackground.getScale();
        Rect currentParams = visualBackground.getCurrentParams();

        if (horizontalScroll) {
            params.leftMargin = Math.round(viewParams.x * scale.x + currentParams.x);
            if (pageElement.isFromNextPage()) {
                params.leftMargin += currentParams.width / 2;
            }
        }

        if (verticalScroll)
            params.topMargin = Math.round(viewParams.y * scale.y + currentParams.y);

        pageElement.setLayoutParams(params);
    }

    /**
     * Uses view-relative pointer coordinates. A second finger down sets the baseline distance, a
     * finger up ends the pinch and blocks one-finger panning, and each move zooms by the change in
     * distance. It always returns false.
     */
    private boolean zoomAction(MotionEvent event, int position) {
        int x, y, x1, y1, action;

        x = (int) event.getX(0);
        y = (int) event.getY(0);
        x1 = (int) event.getX(1);
        y1 = (int) event.getY(1);

        action = event.getAction() & MotionEvent.ACTION_MASK;

        double distance = 0;
        int xOffFromCenter = 0;
        int yOffFromCenter = 0;

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = calcDistance(x, y, x1, y1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastDistance = -1;
                skipMoving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                distance = calcDistance(x, y, x1, y1);
                // Offset of the finger midpoint from the screen centre, later divided by
                // ZOOM_VELOCITY to drift the image.
                xOffFromCenter = centerXCoordinate - (x + x1) / 2;
                yOffFromCenter = centerYCoordinate - (y + y1) / 2;

                zoomPage(distance, position, xOffFromCenter, yOffFromCenter);
                lastDistance = distance;
                break;
        }

        return false;
    }

    /**
     * Straight-line distance in pixels between the two pointers.
     */
    private double calcDistance(int x, int y, int x1, int y1) {
        return Math.sqrt(Math.pow((x1 - x), 2) + Math.pow((y1 - y), 2));
    }

    /**
     * The change in pinch distance is added directly to the background width in pixels. For
     * example, fingers spreading from 300 to 340 px make the image 40 px wider.
     */
    private void zoomPage(double distance, int position, int xOffFromCenter, int yOffFromCenter) {
        VisualPage visualPage = visualMagazine.getVisualPage(position);
        VisualBackground visualBackground = visualPage.getBackground();

        boolean scaled;
        int dst = (int) (distance - lastDistance);

        scaled = zoomBackground(dst, visualBackground, xOffFromCenter, yOffFromCenter);

        // Elements are re-laid out only when zoomBackground actually changed the background.
        if (scaled) {
            Scale backgroundScale = null;
            Rect bgCurrentParams = visualBackground.getCurrentParams();
            backgroundScale = visualBackground.getScale();

            for (final PageElementView pageElement : visualPage.getPageViews()) {
                zoomElement(pageElement, backgroundScale, bgCurrentParams);

                if (pageElement instanceof InfoBlockView) {
                    ((InfoBlockView) pageElement).setImgLayoutParams(backgroundScale);
                }
            }
        }
    }

    /**
     * Scales the element's stored unzoomed rect by the background scale and offsets it by the
     * background's current top-left (plus half the width for next-page elements). Internal element
     * content is then scaled to match.
     */
    private void zoomElement(PageElementView element, Scale backgroundScale,
                             Rect backgroundParams) {

        Rect viewParam = element.getViewSize();

        int width = Math.round(viewParam.width * backgroundScale.x);
        int height = Math.round(viewParam.height * backgroundScale.y);

        int x = Math.round(viewParam.x * backgroundScale.x + backgroundParams.x);
        if (element.isFromNextPage()) {
            x += backgroundParams.width / 2;
        }
        int y = Math.round(viewParam.y * backgroundScale.y + backgroundParams.y);

        RelativeLayout.MarginLayoutParams layoutParams =
                (RelativeLayout.MarginLayoutParams) element.getLayoutParams();

        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = width;
        layoutParams.height = height;

        element.setLayoutParams(layoutParams);
        element.scaleInternalElements(backgroundScale);
    }

    /**
     * Resizes the background by dst pixels within [start width, max width], keeps the aspect
     * ratio, recentres the image on the size change plus midpoint drift, and clamps so the image
     * keeps covering its start span. It returns false when nothing changed.
     */
    private boolean zoomBackground(int dst, VisualBackground visualBackground,
                                   int xOffFromCenter, int yOffFromCenter) {
        View view = null;
        Rect startParams = null;
        boolean result = true;

        startParams = visualBackground.getStartParams();
        Scale backgroundScale = visualBackground.getScale();

        view = visualBackground.getView();
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // For example, a start width of 1080 with a maximum scale of 3.0 allows widths up to 3240.
        int maxWidth = (int) Math.round(startParams.width * getMaxScale());

        // Set before the checks. Only the shrink-at-minimum branch clears it, so a page held at
        // maximum size stays in zoom mode.
        isInZoomMode = true;

        if (startParams.width >= layoutParams.width && dst <= 0) {
            isInZoomMode = false;
            result = false;
        } else if (layoutParams.width >= maxWidth && dst >= 0) {
            result = false;
        } else {
            int newWidth = layoutParams.width + dst;
            if (newWidth < startParams.width)
                newWidth = startParams.width;
            else if (newWidth > maxWidth)
                newWidth = maxWidth;

            // Height follows width in float so the aspect ratio holds. Start 1080×1500 grown by 60
            // px gives width 1140, nh 1583.33 and height 1583, with both scales about 1.0556.
            float nh = (float) startParams.height * newWidth / startParams.width;
            int newHeight = Math.round(nh);

            backgroundScale.x = (float) newWidth / startParams.width;
            // The y scale comes from the unrounded nh, so both axes share the same factor.
            backgroundScale.y = nh / startParams.height;

            int dw = newWidth - layoutParams.width;
            int dh = newHeight - layoutParams.height;

            // Subtracting half the size change keeps the image centred. In the example, dw 60 and
            // dh 83 move the left edge 30 px and the top edge 42 px up and left before drift.
            int newLeft = layoutParams.leftMargin - Math.round((float) dw / 2)
                    + xOffFromCenter / ZOOM_VELOCITY;
            int newTop = layoutParams.topMargin - Math.round((float) dh / 2)
                    + yOffFromCenter / ZOOM_VELOCITY;

            int startRight = startParams.x + startParams.width;
            int startBottom = startParams.y + startParams.height;

            // Keeps the left edge at or left of the start left and the right edge at or right of
            // the start right, so the zoomed image never uncovers the original span.
            if (newLeft > startParams.x) newLeft = startParams.x;
            else if (newLeft + newWidth < startRight) newLeft = startRight - newWidth;

            if (newTop > startParams.y) newTop = startParams.y;
            else {
                // In landscape the top is set to deviceHeight-newHeight when the distance from
                // newTop to the screen bottom is at least the new height. In portrait the bottom
                // is kept at or below the start bottom.
                if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                    if (Math.abs(newTop - deviceHeight) >= newHeight) {
                        newTop = deviceHeight - newHeight;
                    }
                } else if (newTop + newHeight < startBottom) {
                    newTop = startBottom - newHeight;
                }
            }

            layoutParams.leftMargin = newLeft;
            layoutParams.topMargin = newTop;
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;

            view.setLayoutParams(layoutParams);

            // The full current rect is recorded here for the element layout done by zoomPage and
            // for later panning.
            visualBackground.getCurrentParams().set(newLeft, newTop, newWidth, newHeight);
        }

        return result;
    }

    private void showOptionMenu() {
        if (showOptionMenuListener != null) {
            showOptionMenuListener.onShowOptionsMenu();
        }
    }

    /**
     * Receives the menu request and answers whether the navigation UI is visible, which makes
     * every lift point a menu zone.
     */
    public void setOnShowOptionMenuListener(OnShowOptionMenuListener m) {
        showOptionMenuListener = m;
    }

    /**
     * Lays out a page's background at its unzoomed size and registers it under position. Usually
     * it is screen width by inscribed image height, centred vertically. Landscape-only pages
     * outside two-page landscape mode get image width by screen height, centred horizontally. It
     * returns the transformation scale for the page.
     */
    public Scale addPageBackground
    (
            ImageView backgroundImage,
            int position,
            Size pageThumbnailSize,
            int defaultOrientation,
            boolean isTwoPagesPerScreenSupported,
            boolean isLandscapeOnly,
            boolean is2PPSLandscapePage
    ) {
        Size imageThumbnailSize = JournalViewerHelper.getInscribedImageSize
                (
                        position,
                        pageThumbnailSize,
                        isTwoPagesPerScreenSupported,
                        defaultOrientation,
                        isLandscapeOnly,
                        is2PPSLandscapePage
                );
        int actualDeviceWidth;
        int actualDeviceHeight;

        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            actualDeviceWidth = Settings.getDeviceWidthLandscape();
            actualDeviceHeight = Settings.getDeviceHeightLandscape();
        } else {
            actualDeviceWidth = Settings.getDeviceWidthPortrait();
            actualDeviceHeight = Settings.getDeviceHeightPortrait();
        }

        Rect startParams = new Rect(actualDeviceWidth, imageThumbnailSize.height);

        if (isLandscapeOnly && !is2PPSLandscapePage) {
            startParams = new Rect(imageThumbnailSize.width, actualDeviceHeight);
        }

        int x = 0;
        int y = 0;

        if (isLandscapeOnly && !is2PPSLandscapePage) {
            if (imageThumbnailSize.width < actualDeviceWidth) {
                x = Math.round((float) (actualDeviceWidth - imageThumbnailSize.width) / 2);
            }
        } else {
            // Example: an image 1400 px high on a 1920 px screen gets y = round(520 / 2) = 260.
            if (imageThumbnailSize.height < actualDeviceHeight) {
                y = Math.round((float) (actualDeviceHeight - imageThumbnailSize.height) / 2);
            }
        }

        // The start rect becomes the reference that zoom clamps, double-tap and
        // restorePageToDefault return to.
        startParams.set(x, y);

        //first manual start params for backgroundImage
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(actualDeviceWidth, imageThumbnailSize.height);

        if (isLandscapeOnly && !is2PPSLandscapePage) {
            params =
                    new RelativeLayout.LayoutParams(imageThumbnailSize.width, actualDeviceHeight);
        }

        params.topMargin = y;
        params.leftMargin = x;
        // The negative bottom and right margins are built from the view's width and height.
        params.bottomMargin = -params.width * 3;
        params.rightMargin = -params.height * 3;

        backgroundImage.setLayoutParams(params);

        VisualPage visualPage = visualMagazine.getOrCreateVisualPage(position);

        // Must run before addView or any touch on this position, since those look the page up with
        // getVisualPage.
        visualPage.initBackground(backgroundImage, startParams);

        Size pageThumbSize = new Size(actualDeviceWidth, imageThumbnailSize.height);

        if (isLandscapeOnly && !is2PPSLandscapePage) {
            pageThumbSize = new Size(imageThumbnailSize.width, actualDeviceHeight);
        }

        // In two-pages-per-screen landscape mode the size is halved, so the transformation
        // describes a single page of the spread.
        if (isTwoPagesPerScreenSupported && DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            pageThumbSize.width /= 2;
        }

        IPadInformation iPadInformation =
                IPadTransformationUtil.getIPadInformation(
                        pageThumbSize,
                        defaultOrientation
                );
        visualPage.setIPadInformation(iPadInformation);
        // Both the stored transformation info and the returned scale are computed from the same
        // per-page size.
        return IPadTransformationUtil.calculateScale(pageThumbSize, defaultOrientation);
    }

    public void setMagazinePath(String path) {
        visualMagazine.setPath(path);
    }

    /**
     * Converts an element's source rectangle into pixels for the background's current size (half
     * width in two-page mode). It stores that unscaled rect in the element's viewSize, then places
     * the element with the same formula as moveElements, so an element added while zoomed appears
     * in its zoomed place. Example: x_1 100 and x_2 300 give width 200.
     */
    public void addView
    (
            ViewGroup viewGroup,
            PageElementView pageElement,
            int leftX,
            int topY,
            int rightX,
            int bottomY,
            int position,
            boolean isFromNextPage,
            boolean is2PPSMode
    ) {

        VisualPage visualPage = visualMagazine.getVisualPage(position);

        Rect backgroundParams = visualPage.getBackground().getStartParams();
        int reSizedBackgroundWidth = visualPage.getBackground().getCurrentParams().width;
        int reSizedBackgroundHeight = visualPage.getBackground().getCurrentParams().height;

        if (is2PPSMode) {
            reSizedBackgroundWidth = visualPage.getBackground().getCurrentParams().width / 2;
        }

        IPadInformation iPadInformation = visualPage.getIPadInformation();

        int x_1 = IPadTransformationUtil.getXCoordinate(leftX, reSizedBackgroundWidth, iPadInformation);
        int y_1 = IPadTransformationUtil.getYCoordinate(topY, reSizedBackgroundHeight, iPadInformation);
        int x_2 = IPadTransformationUtil.getXCoordinate(rightX, reSizedBackgroundWidth, iPadInformation);
        int y_2 = IPadTransformationUtil.getYCoordinate(bottomY, reSizedBackgroundHeight, iPadInformation);

        int width = x_2 - x_1;
        int height = y_2 - y_1;

        int backgroundX = Math.round(backgroundParams.x + x_1);
        if (isFromNextPage) {
            // Provisional margin for a next-page element, one page width to the right. The final
            // margin set below uses half the current full width instead.
            backgroundX += reSizedBackgroundWidth;
        }
        int backgroundY = Math.round(backgroundParams.y + y_1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.leftMargin = backgroundX;
        params.topMargin = backgroundY;
        params.rightMargin = -params.leftMargin * 3;
        params.bottomMargin = -params.topMargin * 3;

        pageElement.getViewSize().set(x_1, y_1, width, height);
        if (isFromNextPage) pageElement.setFromNextPage(true);
        // From here on the element is moved, zoomed, highlighted, saved and tap-tested together
        // with its page.
        visualPage.getPageViews().add(pageElement);

        Scale scale = visualPage.getBackground().getScale();
        Rect currentParams = visualPage.getBackground().getCurrentParams();

        params.leftMargin = Math.round(pageElement.getViewSize().x * scale.x + currentParams.x);
        if (pageElement.isFromNextPage()) {
            params.leftMargin += currentParams.width / 2;
        }
        params.topMargin = Math.round(pageElement.getViewSize().y * scale.y + currentParams.y);

        pageElement.setLayoutParams(params);

        viewGroup.addView(pageElement);
    }

    /**
     * Replaces any listener set through setOnPageChangeListener with the internal one. Without
     * this call, page selection never rebuilds the gesture detector, resets the zoom flags or
     * reports shown pages.
     */
    public void setCustomOnPageChangeListener(CustomOnPageChangeListener l) {
        super.setOnPageChangeListener(createPageChangeListener());
        pageChangeListener = l;
    }

    /**
     * Does nothing unless the magazine enables highlighting, and skips positions that were never
     * registered.
     */
    public void highlightInteractiveElements(int pageIndex) {
        if (visualMagazine.isHighLightElements()) {
            String highLightColor = visualMagazine.getBackLightColor();
            VisualPage visualPage = visualMagazine.getVisualPageNullable(pageIndex);

            if (visualPage != null && visualPage.getPageViews() != null) {
                highlightLinksStartTimer(visualPage.getPageViews(), highLightColor);
            }
        }
    }

    /**
     * Builds a new animation for each element. Info blocks start their own highlighting, and other
     * elements get the animation as background and start it here.
     */
    private void highlightLinksStartTimer(List<PageElementView> pageViews, String highLightColor) {
        for (PageElementView view : pageViews) {
            AnimationDrawable backLightAnimationDrawable =
                    AnimationUtils.getColorDrawablesAnimation(highLightColor, BACKUP_COLOR, 0);

            if (view instanceof InfoBlockView) {
                ((InfoBlockView) view).startHighLighting(backLightAnimationDrawable);
            } else {
                view.setBackgroundDrawable(backLightAnimationDrawable);
                backLightAnimationDrawable.start();
            }
        }
    }

    public void setMagazine(Magazine magazine) {
        visualMagazine.setMagazine(magazine);
    }

    public void delete(int index) {
        visualMagazine.delete(index);
    }

    /**
     * Saves the state of the elements on the last selected page only.
     */
    public void onSaveInstanceState(Bundle outState) {
        VisualPage visualPage = visualMagazine.getVisualPageNullable(lastPage);
        if (visualPage != null) {
            for (PageElementView view : visualPage.getPageViews()) {
                view.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    /**
     * Returns a page to its start rect and scale 1, resets the background layout, and then runs
     * zoomElement so each element returns to its unzoomed place and size. Unknown positions are
     * ignored.
     */
    public void restorePageToDefault(int index) {
        VisualPage visualPage = visualMagazine.getVisualPageNullable(index);

        if (visualPage != null) {

            VisualBackground visualBackground = visualPage.getBackground();

            visualBackground.getCurrentParams().set
                    (
                            visualBackground.getStartParams().x,
                            visualBackground.getStartParams().y,
                            visualBackground.getStartParams().width,
                            visualBackground.getStartParams().height
                    );

            Scale backgroundScale = visualBackground.getScale();
            backgroundScale.set(1, 1);

            View backgroundView = visualBackground.getView();

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();

            {
                layoutParams.leftMargin = visualBackground.getStartParams().x;
                layoutParams.topMargin = visualBackground.getStartParams().y;
                layoutParams.width = visualBackground.getStartParams().width;
                layoutParams.height = visualBackground.getStartParams().height;
            }

            backgroundView.setLayoutParams(layoutParams);

            Rect bgCurrentParams = visualBackground.getCurrentParams();
            backgroundScale = visualBackground.getScale();

            for (final PageElementView pageElement : visualPage.getPageViews()) {
                zoomElement(pageElement, backgroundScale, bgCurrentParams);

                if (pageElement instanceof InfoBlockView) {
                    ((InfoBlockView) pageElement).setImgLayoutParams(backgroundScale);
                }
            }
        }
    }

    /**
     * Gesture callbacks bound to the single page position given at creation.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private int position;

        GestureListener(int position) {
            this.position = position;
        }

        /**
         * Claims every down event so that the detector goes on to report taps, double taps and
         * flings.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Called only when the tap is not part of a double tap. The first element whose screen
         * rect contains the tap gets onSingleTapConfirmed and then the event itself. It returns
         * true whenever the page exists, even if no element was hit.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {


            VisualPage visualPage = visualMagazine.getVisualPageNullable(position);

            if (visualPage != null) {

                for (PageElementView view : visualPage.getPageViews()) {
                    if (isViewContains(view, (int) e.getRawX(), (int) e.getRawY())) {
                        view.onSingleTapConfirmed();
                        view.onTouchEvent(e);
                        break;
                    }
                }
                return true;
            }

            return false;
        }

        /**
         * Toggles zoom. Above scale 1 it returns to the start size, and otherwise it jumps to
         * getMaxScale centred on the tap point, clamped at the image edges.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            VisualPage visualPage = visualMagazine.getVisualPage(position);

            VisualBackground visualBackground = visualPage.getBackground();

            Rect startParams = visualBackground.getStartParams();
            Rect bgCurrentParams = visualBackground.getCurrentParams();

            Scale backgroundScale = visualBackground.getScale();

            View backgroundView = visualBackground.getView();

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();

            int newBackgroundLeftMargin = 0;
            int newBackgroundTopMargin = 0;
            int newWidth = 0;
            int newHeight = 0;
            float newScale = 1;

            newBackgroundLeftMargin = startParams.x;
            newBackgroundTopMargin = startParams.y;

            if (backgroundScale.x > 1) {

                isInZoomMode = false;
                newScale = 1;
                newWidth = startParams.width;
                newHeight = startParams.height;

                // For a background taller than the screen, the current vertical scroll is scaled
                // back down. For example, top -900 at scale 3 becomes -300, but never higher than
                // deviceHeight-startHeight (-480 for 2400 on 1920).
                if (deviceHeight < startParams.height) {

                    newBackgroundTopMargin = (int) (layoutParams.topMargin / backgroundScale.y);

                    if (newBackgroundTopMargin < deviceHeight - startParams.height) {
                        newBackgroundTopMargin = deviceHeight - startParams.height;
                    }
                }

            } else {
                isInZoomMode = true;

                newScale = (float) getMaxScale();

                newWidth = (int) (startParams.width * newScale);
                newHeight = (int) (startParams.height * newScale);

                // With scale 3 and width 1080, taps left of 180 keep the left edge and taps right
                // of 900 pin the right edge at -2160. Otherwise the tap point is centred: x=540
                // gives -1620+540 = -1080, which places it at screen x 540.
                if (e.getX() < startParams.width / (2 * getMaxScale())) {

                    newBackgroundLeftMargin = startParams.x;

                } else if (e.getX() > (getMaxScale() * 2 - 1) * startParams.width / (2 * getMaxScale())) {

                    newBackgroundLeftMargin = (int) (-(getMaxScale() - 1) * startParams.width);

                } else {
                    newBackgroundLeftMargin = (int) (-Math.round(e.getX() * getMaxScale()) + startParams.width / 2);
                }

                int dHeight;
                boolean isDeviceHeightMoreBackgroundHeight;

                // When the background reaches the screen bottom, vertical placement uses the
                // screen height. Otherwise it uses the image height, with the same one-sixth-style
                // thresholds as horizontally.
                if (deviceHeight <= startParams.height + startParams.y) {
                    dHeight = deviceHeight;
                    isDeviceHeightMoreBackgroundHeight = false;
                } else {
                    dHeight = startParams.height;
                    isDeviceHeightMoreBackgroundHeight = true;
                }

                if (e.getY() < dHeight / (2 * getMaxScale())) {

                    newBackgroundTopMargin = startParams.y;

                } else if (e.getY() > (getMaxScale() * 2 - 1) * dHeight / (2 * getMaxScale())) {

                    newBackgroundTopMargin = (int) (-(getMaxScale() - 1) * dHeight);

                } else {
                    newBackgroundTopMargin = (int) (-Math.round((e.getY() - startParams.y) * getMaxScale()) + dHeight / 2);
                }

                // When the background reaches the screen bottom, the current top, multiplied by
                // the zoom factor, is added to the vertical placement.
                if (!isDeviceHeightMoreBackgroundHeight) {
                    newBackgroundTopMargin = (int) (newBackgroundTopMargin + layoutParams.topMargin * getMaxScale());
                }
            }

            layoutParams.leftMargin = newBackgroundLeftMargin;
            layoutParams.topMargin = newBackgroundTopMargin;
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;

            // A uniform scale keeps both axes in step for zoomElement.
            backgroundScale.set(newScale, newScale);

            backgroundView.setLayoutParams(layoutParams);

            visualBackground.getCurrentParams().set
                    (
                            newBackgroundLeftMargin,
                            newBackgroundTopMargin,
                            newWidth,
                            newHeight
                    );

            // bgCurrentParams is the same rect just updated, so the elements are placed for the
            // new zoom.
            for (final PageElementView pageElement : visualPage.getPageViews()) {
                zoomElement(pageElement, backgroundScale, bgCurrentParams);

                if (pageElement instanceof InfoBlockView) {
                    ((InfoBlockView) pageElement).setImgLayoutParams(backgroundScale);
                }
            }

            return super.onDoubleTap(e);
        }

        /**
         * Inclusive bounds test of a screen point against the view's on-screen rectangle.
         */
        private boolean isViewContains(View view, int rx, int ry) {
            int[] l = new int[2];
            view.getLocationOnScreen(l);
            int x = l[0];
            int y = l[1];
            int w = view.getWidth();
            int h = view.getHeight();

            return !(rx < x || rx > x + w || ry < y || ry > y + h);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the first qualifying fling after a page selection changes the paging
            // permission. A slower fling before that clears it, and a fast one grants it and stops
            // further checks until the next page.
            if (isPageChangedForVelocity) {
                final ViewConfiguration configuration = ViewConfiguration.get(getContext());
                final float maxVelocity = configuration.getScaledMaximumFlingVelocity();

                float distance = Math.abs(velocityY);

                if ((distance / maxVelocity) > NEXT_PAGE_VELOCITY) {
                    isScrollingToNextPageAvailable = true;
                    isPageChangedForVelocity = false;
                } else {
                    isScrollingToNextPageAvailable = false;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Landscape without two-pages-per-screen allows 2×, and every other case allows 3×. The
     * orientation and the application setting are read on each call.
     */
    private double getMaxScale() {
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT
                && !MagazineApplication.getInstance().isTwoPagesPerScreenSupported()) {
            return MAX_SCALE;
        }
        return MAX_SCALE_PORTRAIT;
    }
}
