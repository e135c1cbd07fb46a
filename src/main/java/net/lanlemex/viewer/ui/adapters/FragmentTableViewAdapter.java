/*
 * Grid adapter for the table of pages that adds a 1-based page number label to the page image
 * drawn by the base adapter.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;

/**
 * Adapter for table view grid, shows page numbers
 *
 */
public class FragmentTableViewAdapter extends FragmentJournalViewBaseAdapter {

    public FragmentTableViewAdapter(final Context context, final List<Page> content, final String journalPath,
                                    final Magazine magazine) {
        super(context, content, journalPath, magazine);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base builds or recycles the item from this class's layout, which holds the number
        // text view as well as the image.
        View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(R.id.fragment_journal_table_view_grid_view_item_text_view);
        // Position 0 is labelled "1", matching the page number a reader sees.
        textView.setText(String.valueOf(position + 1));
        return view;
    }

    @Override
    protected int getConvertViewResource() {
        return R.layout.fragment_journal_table_view_grid_view_item;
    }

    @Override
    protected int getImageViewId() {
        return R.id.fragment_journal_table_view_grid_view_item_image_view;
    }
}
