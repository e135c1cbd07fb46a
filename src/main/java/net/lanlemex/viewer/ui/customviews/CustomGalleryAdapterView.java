package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter and that has one selected item, with click and
 * selection listeners; the base of {@link CustomGallery}.
 */
public abstract class CustomGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    /**
     * Called when an item has been clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(CustomGalleryAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Called when the selected item has changed and the view has settled on it.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(CustomGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(CustomGalleryAdapterView<?> parent);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;

    /** Position of the first child view. */
    protected int firstPosition = 0;
    protected int selectedPosition = INVALID_POSITION;
    private int oldSelectedPosition = INVALID_POSITION;
    protected boolean inLayout = false;
    /** While true (finger down, scrolling) selection changes are not reported. */
    protected boolean suppressSelectionChanged = false;

    private final Runnable selectionNotifier = new Runnable() {
        @Override
        public void run() {
            dispatchOnItemSelected();
        }
    };

    public CustomGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * @return the child view of the selected item, or null if it has none
     */
    public View getSelectedView() {
        return getChildAt(selectedPosition - firstPosition);
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /**
     * Reports the selection if it changed since the last report.
     */
    protected void checkSelectionChanged() {
        if (selectedPosition != oldSelectedPosition && !suppressSelectionChanged) {
            oldSelectedPosition = selectedPosition;
            if (onItemSelectedListener != null) {
                if (inLayout) {
                    // listeners may change views; not in the middle of a layout
                    removeCallbacks(selectionNotifier);
                    post(selectionNotifier);
                } else {
                    dispatchOnItemSelected();
                }
            }
        }
    }

    private void dispatchOnItemSelected() {
        if (onItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        if (selectedPosition >= 0 && adapter != null && selectedPosition < adapter.getCount()) {
            onItemSelectedListener.onItemSelected(this, getSelectedView(), selectedPosition,
                    adapter.getItemId(selectedPosition));
        } else {
            onItemSelectedListener.onNothingSelected(this);
        }
    }
}
