package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views that span the full width above the grid items. Headers must be
 * added before setAdapter. Each header takes a whole row: its first cell shows the header, as
 * wide as the grid, and the other cells of the row are empty views of the header's height.
 */
public class HeaderGridView extends GridView {

    private final List<View> headerViews = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headerViews.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headerViews.isEmpty() ? adapter : new HeaderViewGridAdapter(adapter));
    }

    /**
     * Measures itself as wide as the grid's content, so the header drawn in a row's first cell
     * covers the whole row.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        /** The grid centres a cell in its column: the header is moved back to the grid's left edge. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            offsetLeftAndRight(HeaderGridView.this.getPaddingLeft() - left);
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * An empty cell beside a header: the grid takes a row's height from its last cell, so this one
     * is as tall as the header measured just before it.
     */
    private static class HeaderFiller extends View {

        private final View header;

        HeaderFiller(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Puts one row of header cells per header before the items of the wrapped adapter.
     */
    private class HeaderViewGridAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int getHeaderCellsCount() {
            return headerViews.size() * Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return getHeaderCellsCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < getHeaderCellsCount() ? null : adapter.getItem(position - getHeaderCellsCount());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCellsCount() ? -1 : adapter.getItemId(position - getHeaderCellsCount());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= getHeaderCellsCount() && adapter.isEnabled(position - getHeaderCellsCount());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled.
            return position < getHeaderCellsCount() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - getHeaderCellsCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getHeaderCellsCount()) {
                return adapter.getView(position - getHeaderCellsCount(), convertView, parent);
            }
            int columns = Math.max(getNumColumns(), 1);
            View header = headerViews.get(position / columns);
            return position % columns == 0 ? header : new HeaderFiller(parent.getContext(), header);
        }
    }
}
