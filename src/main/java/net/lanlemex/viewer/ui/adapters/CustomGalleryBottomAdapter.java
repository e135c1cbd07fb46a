/*
 * Shows magazine pages in the gallery strip by giving the base adapter its own item layout and
 * image view id; loading and sizing of each page image is inherited.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;

/**
 * Adapter for gallery bottom
 *
 */
public class CustomGalleryBottomAdapter extends FragmentJournalViewBaseAdapter {

    public CustomGalleryBottomAdapter(final Context context, final List<Page> content, final String journalPath,
                                      final Magazine magazine) {
        super(context, content, journalPath, magazine);
    }

    @Override
    protected int getConvertViewResource() {
        return R.layout.fragment_journal_view_custom_gallery_bottom_item;
    }

    @Override
    protected int getImageViewId() {
        return R.id.fragment_journal_view_custom_gallery_bottom_item_image_view;
    }
}
