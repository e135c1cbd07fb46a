/*
 * Feeds a list of journals to a bottom list or grid, inflating the bottom item layout and handing
 * all binding to a helper in bottom mode. In portrait it computes its own thumbnail size; in
 * landscape it uses the size passed in. Status and progress changes come in by journal id.
 * updateItemProgress refreshes the views only when the status changes, while tryToUpdateStatus
 * changes the status without refreshing.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

public class JournalsViewBottomAdapter extends BaseAdapter {

    private List<Journal> content = Collections.emptyList();
    private final LayoutInflater layoutInflater;
    private final JournalsViewAdapterHelper helper;
    private JournalsViewAdapterCallback callback;

    public JournalsViewBottomAdapter(Context context, JournalsViewAdapterCallback callback,
                                     boolean isLandscape, JournalThumbnailUtil.ThumbnailInfo thumbnailInfoInput) {
        // The inflater is obtained once and reused for every new item view.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;

        JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

        // Landscape uses the thumbnail size supplied by the caller; portrait asks
        // JournalThumbnailUtil for the bottom-list size.
        if (isLandscape) {
            thumbnailInfo = thumbnailInfoInput;
        } else {
            thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForBottomAdapter();
        }

        // The helper is created in non-landscape mode and then switched to bottom mode, so it uses
        // the bottom overlay placement in both orientations.
        helper = new JournalsViewAdapterHelper(context, callback, thumbnailInfo, false);
        helper.applyBottomAdapterMode(isLandscape);
    }

    public void setThumbnailInfo(JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        helper.setThumbnailInfo(thumbnailInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.journals_view_adapter_item_bottom, parent, false);
        }

        Journal journal = (Journal) getItem(position);
        // Every item is bound, so a recycled view never keeps another journal's content.
        helper.runBaseGetViewMethod(position, view, journal);

        return view;
    }

    /**
     * Finds the first journal with the id. If its status changed, the list is redrawn before the
     * helper shrinks the overlay and updates the text; an unknown id does nothing.
     */
    public void updateItemProgress(long id, int downloadProgress, short status) {
        for (Journal journal : content) {
            if (journal.getId() == id) {
                if (journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                }

                helper.updateDownloadProgress((int) id, downloadProgress, status);

                break;
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later status changes are written into
     * the caller's journal objects.
     */
    public void updateItems(List<Journal> journalList) {
        this.content = journalList;
        notifyDataSetChanged();
    }

    public void clear() {
        content = Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    /**
     * Ids are positions, so they change whenever the list content changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the status of the first journal with the id and returns true only if it changed. It
     * does not redraw, so the caller must refresh the list; an unknown id returns false.
     */
    public boolean tryToUpdateStatus(int id, short status) {
        for (Journal journal : content) {
            if (journal.getId() == id) {
                if (journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    public class Column {
        private int positionLeft;
        private int positionRight;

        public int getPositionLeft() {
            return positionLeft;
        }

        public void setPositionLeft(int positionLeft) {
            this.positionLeft = positionLeft;
        }

        public int getPositionRight() {
            return positionRight;
        }

        public void setPositionRight(int positionRight) {
            this.positionRight = positionRight;
        }
    }
}
