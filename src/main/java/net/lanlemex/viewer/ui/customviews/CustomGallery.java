/*
 * The strip's scroll state lives in the children themselves. trackMotionScroll shifts them, drops
 * those past the edges and fills in new ones, while firstPosition maps child index to adapter
 * position. onLayout rebuilds the row around selectedPosition, shifted by selectedCenterOffset, so
 * a layout during a drag keeps the strip where it was. Drags reach trackMotionScroll through
 * GestureListener; flings and the snap to the centre go through FlingRunnable, which posts itself
 * once per frame. Selection reports are held back by suppressSelectionChanged during motion and
 * released in onFinishedMovement.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A horizontal strip of items (page thumbnails) whose selected item sits in the centre. It can be
 * dragged and flung; when it stops, the item nearest the centre slides into the centre and becomes
 * the selected one, which is then reported to the OnItemSelectedListener. A tap on an item slides
 * it into the centre and reports a click.
 */
public class CustomGallery extends CustomGalleryAdapterView<SpinnerAdapter> {

    /**
     * Gap between neighbouring items; the constructor turns it into pixels, e.g. 4 dp at density
     * 2.0 gives 8 px.
     */
    private static final int SPACING_DP = 4;
    /**
     * Length in milliseconds of the slide started by startUsingDistance, used for the snap to the
     * centre and for taps.
     */
    private static final int ANIMATION_DURATION = 400;

    private SpinnerAdapter adapter;
    private final int spacing;
    /**
     * Position asked for by setAdapter or setSelection; onLayout moves it into selectedPosition
     * and resets it to INVALID_POSITION, so each request applies once.
     */
    private int nextSelectedPosition = INVALID_POSITION;
    /** Distance of the selected child's centre from the gallery's centre while it moves. */
    private int selectedCenterOffset = 0;
    /**
     * Adapter position under the finger at the down event, or INVALID_POSITION when the touch hit
     * no child; onSingleTapUp reads it.
     */
    private int downTouchPosition = INVALID_POSITION;
    /** Children taken off in a layout, kept by position for the next fill. */
    private final SparseArray<View> recycler = new SparseArray<View>();
    private final GestureDetector gestureDetector;
    private final FlingRunnable flingRunnable;

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
        flingRunnable = new FlingRunnable(context);
        // With long press off, holding a finger still produces no long-press callback.
        gestureDetector = new GestureDetector(context, new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Every child and every recycled view came from the old adapter, so all of them are
        // dropped; position 0 is requested for the next layout, or none when the adapter is empty.
        this.adapter = adapter;
        removeAllViewsInLayout();
        recycler.clear();
        firstPosition = 0;
        selectedCenterOffset = 0;
        selectedPosition = INVALID_POSITION;
        nextSelectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at this position and centres it at the next layout.
     */
    public void setSelection(int position) {
        // A running fling or slide is stopped without snapping, so it can't carry the strip away
        // from the new selection; the zero offset centres the item exactly.
        flingRunnable.stop(false);
        nextSelectedPosition = position;
        selectedCenterOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        // With a non-exact height and a non-empty adapter, the height is that of the item about to
        // be selected, clamped into 0..count-1, plus padding; e.g. nextSelectedPosition -1,
        // selectedPosition 7 and 5 items measure item 4.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || adapter == null
                || adapter.getCount() == 0) {
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        } else {
            // as tall as an item
            int position = Math.max(0, Math.min(nextSelectedPosition >= 0 ? nextSelectedPosition : selectedPosition,
                    adapter.getCount() - 1));
            View view = obtainView(position);
            // The measured view is left in the recycler so that onLayout places it instead of
            // asking the adapter for it again.
            recycler.put(position, view);
            measureItem(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = resolveSize(view.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViewsInLayout();
            firstPosition = 0;
            selectedPosition = INVALID_POSITION;
        } else {
            if (nextSelectedPosition >= 0) {
                // A requested position past the end is clamped to the last item, e.g. 9 with 5
                // items becomes 4.
                selectedPosition = Math.min(nextSelectedPosition, count - 1);
                nextSelectedPosition = INVALID_POSITION;
            }
            if (selectedPosition < 0) {
                selectedPosition = 0;
            }
            // Current children go into the recycler by adapter position, so items that stay on
            // screen keep their views.
            for (int i = 0; i < getChildCount(); i++) {
                recycler.put(firstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();

            // firstPosition must equal selectedPosition while the selected view is the only child,
            // because both fills derive adapter positions from it.
            firstPosition = selectedPosition;
            View selected = makeAndAddView(selectedPosition, true, 0);
            // The selected view was laid out at left 0; e.g. width 400 without padding, an item
            // 100 wide and offset 0 shift it by 200 - 50 = 150, putting its centre at 200.
            selected.offsetLeftAndRight(getCenterOfGallery() - selected.getWidth() / 2 + selectedCenterOffset);
            // The right fill appends after the last child; the left fill prepends and lowers
            // firstPosition for each item it adds.
            fillToGalleryRight();
            fillToGalleryLeft();
            // Recycled views that were not placed are discarded, so none of them can be picked up
            // by a later fill.
            recycler.clear();
        }
        checkSelectionChanged();
        inLayout = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On lift or cancel, the selected item is snapped into the centre only if no fling or
        // slide is running; a fling started in this gesture snaps later, through endFling(true).
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (flingRunnable.isFinished()) {
                scrollIntoSlots();
            }
        }
        return handled;
    }

    /**
     * A view kept for this exact position is taken out of the recycler so it can't be placed
     * twice; otherwise the adapter creates one without a convertView.
     */
    private View obtainView(int position) {
        View view = recycler.get(position);
        if (view != null) {
            recycler.remove(position);
            return view;
        }
        return adapter.getView(position, null, this);
    }

    /**
     * The width is always unconstrained, so an item takes the width it wants; the height follows
     * the given spec less the vertical padding, combined with the item's layout params, which are
     * created and set when missing.
     */
    private void measureItem(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }
        int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                params.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                params.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Adds the item's view with its left edge (fromLeft) or right edge at x, centred vertically.
     */
    private View makeAndAddView(int position, boolean fromLeft, int x) {
        View child = obtainView(position);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // Index -1 appends on the right and 0 inserts on the left, so the child order matches
        // adapter order, as firstPosition needs.
        addViewInLayout(child, fromLeft ? -1 : 0, params, true);
        child.setSelected(position == selectedPosition);
        // Measured against the gallery's exact height: a MATCH_PARENT item fills the inner height,
        // and a WRAP_CONTENT item can be shorter and is centred.
        measureItem(child, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // E.g. height 200, padding 10 top and bottom and an item 100 tall: the inner height is
        // 180, so top = 10 + 40 = 50.
        int top = getPaddingTop() + (innerHeight - height) / 2;
        int left = fromLeft ? x : x - width;
        child.layout(left, top, left + width, top + height);
        return child;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds items after the last child until the next left edge passes the right padding edge or
     * the items run out, e.g. a last right edge of 250 with 8 px spacing puts the next item at
     * 258; with no children, it restarts from the last adapter item at the left padding edge.
     */
    private void fillToGalleryRight() {
        int galleryRight = getWidth() - getPaddingRight();
        int numChildren = getChildCount();
        int curPosition;
        int curLeftEdge;
        if (numChildren > 0) {
            curPosition = firstPosition + numChildren;
            curLeftEdge = getChildAt(numChildren - 1).getRight() + spacing;
        } else {
            firstPosition = curPosition = adapter.getCount() - 1;
            curLeftEdge = getPaddingLeft();
        }
        while (curLeftEdge < galleryRight && curPosition < adapter.getCount()) {
            curLeftEdge = makeAndAddView(curPosition, true, curLeftEdge).getRight() + spacing;
            curPosition++;
        }
    }

    /**
     * The mirror of the right fill: each added item lowers firstPosition, so it stays the adapter
     * position of child 0; with no children, it starts from position 0 against the right padding
     * edge.
     */
    private void fillToGalleryLeft() {
        int curPosition;
        int curRightEdge;
        if (getChildCount() > 0) {
            curPosition = firstPosition - 1;
            curRightEdge = getChildAt(0).getLeft() - spacing;
        } else {
            curPosition = 0;
            curRightEdge = getWidth() - getPaddingRight();
        }
        while (curRightEdge > getPaddingLeft() && curPosition >= 0) {
            curRightEdge = makeAndAddView(curPosition, false, curRightEdge).getLeft() - spacing;
            firstPosition = curPosition;
            curPosition--;
        }
    }

    private int getCenterOfGallery() {
        // The centre of the padded area, e.g. width 400 with padding 20 on the left and 40 on the
        // right gives 340 / 2 + 20 = 190.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Moves the children by deltaX (negative: to the left), no further than the first or last
     * item reaching the centre, and adds and removes children at the edges.
     */
    private void trackMotionScroll(int deltaX) {
        if (getChildCount() == 0) {
            return;
        }
        boolean toLeft = deltaX < 0;
        // If the clamp shortened the move, an end item has reached the centre, so any fling stops
        // without snapping and the movement counts as finished.
        int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
        if (limitedDeltaX != deltaX) {
            flingRunnable.endFling(false);
            onFinishedMovement();
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(limitedDeltaX);
        }
        // Children pushed past the edge are removed before the fill, so the fill starts from the
        // real outer child and firstPosition stays correct.
        detachOffScreenChildren(toLeft);
        if (toLeft) {
            fillToGalleryRight();
        } else {
            fillToGalleryLeft();
        }
        recycler.clear();
        // After every move, the selection follows whichever child lies under the centre.
        setSelectionToCenterChild();
        invalidate();
    }

    /**
     * A move to the left is limited by the last item and a move to the right by the first; e.g.
     * toLeft with deltaX -50, last centre 220 and gallery centre 200 gives max(-20, -50) = -20,
     * which stops the strip with the last item centred.
     */
    private int getLimitedMotionScrollAmount(boolean toLeft, int deltaX) {
        int extremeItemPosition = toLeft ? adapter.getCount() - 1 : 0;
        // ViewGroup.getChildAt returns null for an out-of-range index, which here means the end
        // item is off screen, so the move passes unchanged.
        View extremeChild = getChildAt(extremeItemPosition - firstPosition);
        if (extremeChild == null) {
            return deltaX;
        }
        int extremeChildCenter = getCenterOfView(extremeChild);
        int galleryCenter = getCenterOfGallery();
        if (toLeft ? extremeChildCenter <= galleryCenter : extremeChildCenter >= galleryCenter) {
            return 0;
        }
        int centerDifference = galleryCenter - extremeChildCenter;
        return toLeft ? Math.max(centerDifference, deltaX) : Math.min(centerDifference, deltaX);
    }

    /**
     * A move to the left drops leading children whose right edge lies left of the left padding and
     * raises firstPosition by their count; a move to the right drops trailing children past the
     * right padding, which leaves firstPosition unchanged.
     */
    private void detachOffScreenChildren(boolean toLeft) {
        int numChildren = getChildCount();
        if (toLeft) {
            int galleryLeft = getPaddingLeft();
            int count = 0;
            while (count < numChildren && getChildAt(count).getRight() < galleryLeft) {
                count++;
            }
            if (count > 0) {
                removeViewsInLayout(0, count);
                firstPosition += count;
            }
        } else {
            int galleryRight = getWidth() - getPaddingRight();
            int start = numChildren;
            while (start > 0 && getChildAt(start - 1).getLeft() > galleryRight) {
                start--;
            }
            if (start < numChildren) {
                removeViewsInLayout(start, numChildren - start);
            }
        }
    }

    /**
     * The child under the centre becomes the selected one (reported once the strip stops).
     */
    private void setSelectionToCenterChild() {
        int galleryCenter = getCenterOfGallery();
        int newSelectedChildIndex = 0;
        int closestEdgeDistance = Integer.MAX_VALUE;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // A child whose span, counting the spacing after it, covers the centre wins at once: a
            // centre of 200 in the gap after a child ending at 195 with 8 px spacing still selects
            // that child; otherwise the child whose edge lies nearest the centre is chosen.
            if (child.getLeft() <= galleryCenter && child.getRight() + spacing >= galleryCenter) {
                newSelectedChildIndex = i;
                break;
            }
            int distance = Math.min(Math.abs(child.getLeft() - galleryCenter), Math.abs(child.getRight() - galleryCenter));
            if (distance < closestEdgeDistance) {
                closestEdgeDistance = distance;
                newSelectedChildIndex = i;
            }
        }
        int newPosition = firstPosition + newSelectedChildIndex;
        if (newPosition != selectedPosition) {
            View old = getSelectedView();
            if (old != null) {
                old.setSelected(false);
            }
            selectedPosition = newPosition;
            getChildAt(newSelectedChildIndex).setSelected(true);
            checkSelectionChanged();
        }
        // Remembered so that a layout during motion rebuilds the row at its current place, e.g. a
        // selected centre at 230 with the gallery centre at 200 stores 30.
        selectedCenterOffset = getCenterOfView(getChildAt(newSelectedChildIndex)) - galleryCenter;
    }

    /**
     * Slides the selected child into the centre.
     */
    private void scrollIntoSlots() {
        View selected = getSelectedView();
        if (selected == null) {
            return;
        }
        // E.g. gallery centre 200 and selected centre 230 give -30; the scroller then runs x from
        // 0 to 30, and run() moves the children by the negative steps, 30 px to the left in all.
        int scrollAmount = getCenterOfGallery() - getCenterOfView(selected);
        if (scrollAmount != 0) {
            flingRunnable.startUsingDistance(scrollAmount);
        } else {
            // Already centred, so there is no slide, and the finishing steps run at once.
            onFinishedMovement();
        }
    }

    /**
     * Clears the offset because the selected item now sits in the centre; if motion held back
     * selection reports, the flag is cleared and checkSelectionChanged runs once.
     */
    private void onFinishedMovement() {
        selectedCenterOffset = 0;
        if (suppressSelectionChanged) {
            suppressSelectionChanged = false;
            checkSelectionChanged();
        }
        invalidate();
    }

    private int pointToPosition(int x, int y) {
        // The hit test checks visible children in view coordinates, from the last child back;
        // INVALID_POSITION means no child was hit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return firstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling or slide on the spot, without snapping, so the finger
            // catches the strip where it is.
            flingRunnable.stop(false);
            downTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            suppressSelectionChanged = true;
            // distanceX is the previous x minus the new one, so it is negated: a finger moving 10
            // px right gives -10, which moves the children +10.
            trackMotionScroll(-1 * (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            suppressSelectionChanged = true;
            // Negated like the drag: a swipe to the left has a negative velocityX, so the
            // scroller's x rises and run() moves the children left.
            flingRunnable.startUsingVelocity((int) -velocityX);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The down touch hit no child, so the tap is left unconsumed and no click is reported.
            if (downTouchPosition < 0) {
                return false;
            }
            View child = getChildAt(downTouchPosition - firstPosition);
            if (child != null) {
                flingRunnable.startUsingDistance(getCenterOfGallery() - getCenterOfView(child));
            }
            // The click is reported at once, while the slide to the centre is still running.
            performItemClick(child, downTouchPosition, adapter.getItemId(downTouchPosition));
            return true;
        }
    }

    /**
     * Moves the children frame by frame, by a fling's velocity or by a distance.
     */
    private class FlingRunnable implements Runnable {
        private final Scroller scroller;
        private int lastFlingX;

        FlingRunnable(Context context) {
            scroller = new Scroller(context);
        }

        boolean isFinished() {
            return scroller.isFinished();
        }

        void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            // Removing the pending callback keeps only one frame callback queued at a time.
            removeCallbacks(this);
            // Starts at 0 for a positive velocity and at Integer.MAX_VALUE for a negative one, so
            // x can run either way inside the scroller's 0..MAX_VALUE bounds; run() uses only the
            // change between frames.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            lastFlingX = initialX;
            scroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        void startUsingDistance(int distance) {
            if (distance == 0) {
                return;
            }
            removeCallbacks(this);
            lastFlingX = 0;
            // The scroller's x runs from 0 to -distance, and run() moves the children by the
            // negated steps, so they travel distance in total over ANIMATION_DURATION.
            scroller.startScroll(0, 0, -distance, 0, ANIMATION_DURATION);
            post(this);
        }

        void stop(boolean scrollIntoSlots) {
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        void endFling(boolean scrollIntoSlots) {
            // Once forceFinished is called, isFinished is true, which lets onTouchEvent snap on
            // the next lift.
            scroller.forceFinished(true);
            if (scrollIntoSlots) {
                scrollIntoSlots();
            }
        }

        @Override
        public void run() {
            // With no children there is nothing to move, so the fling is ended.
            if (getChildCount() == 0) {
                endFling(true);
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // Each frame moves the children by the scroller's change since the last frame, capped
            // at the content width less one pixel, e.g. 399 for width 400 without padding.
            int delta = lastFlingX - x;
            int maxDelta = getWidth() - getPaddingLeft() - getPaddingRight() - 1;
            delta = delta > 0 ? Math.min(maxDelta, delta) : Math.max(-maxDelta, delta);
            trackMotionScroll(delta);
            // When the scroller is done, or was force-finished inside trackMotionScroll at an end
            // of the strip, endFling(true) snaps the selected item into the centre.
            if (more && !scroller.isFinished()) {
                lastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }
        }
    }
}
