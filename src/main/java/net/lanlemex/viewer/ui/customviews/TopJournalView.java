/*
 * Single-journal header that binds the first journal of a list through JournalsViewAdapterHelper
 * and follows that journal's download status and progress. setCallbackAndInitHelper must run
 * before updateItems or updateItemProgress, since both use the helper it creates, and after the
 * children are inflated, since it looks up the centre layout. clear only hides the direct
 * children; the next updateItemProgress shows them again.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterHelper;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

public class TopJournalView extends RelativeLayout {

    private JournalsViewAdapterHelper helper;
    private Journal journal;

    public TopJournalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackAndInitHelper(JournalsViewAdapterCallback callback) {
        JournalThumbnailUtil.ThumbnailInfo thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForTopView();
        helper = new JournalsViewAdapterHelper(getContext(), callback, thumbnailInfo, false);
        RelativeLayout relativeLayoutCenter = (RelativeLayout) findViewById(R.id.journals_view_adapter_item_relative_center);
        relativeLayoutCenter.setVisibility(View.VISIBLE);
    }

    public void updateItems(List<Journal> journals) {
        // Needs a non-empty list; only index 0 is used and is passed to the helper as position 0.
        journal = journals.get(0);
        helper.runBaseGetViewMethod(0, this, journal);
    }

    public void updateItemProgress(long id, int downloadProgress, short status) {
        // Visibility is restored before the id check, so any progress event undoes clear, even one
        // for another journal.
        setVisibilityToChildren(View.VISIBLE);
        if (journal != null && journal.getId() == id) {
            if (journal.getDownloadStatus() != status) {
                journal.setDownloadStatus(status);
                helper.runBaseGetViewMethod(0, this, journal);
            }
            // Forwarded on every matching event, including ProgressHelper.DONE, unlike the
            // landscape adapter in the Viewer app type.
            helper.updateDownloadProgress((int)id, downloadProgress, status);
        }
    }

    public void setElementsColor(BitmapUtil.Gamma gamma) {
        TextView topJournalName = (TextView) findViewById(R.id.journals_view_adapter_item_text_view);
        TextView buttonProgress = (TextView) findViewById(R.id.journals_view_adapter_item_button_progress);
        TextView buttonSize = (TextView) findViewById(R.id.journals_view_adapter_item_button_size);
        ImageButton buttonClose = (ImageButton) findViewById(R.id.journals_view_adapter_item_image_button_close);

        int color = Color.BLACK;
        int buttonCloseRes = R.drawable.journals_view_adapter_close_black;

        // BLACK gamma switches text and close icon to white; any other value keeps them black.
        if (gamma == BitmapUtil.Gamma.BLACK) {
            color = Color.WHITE;
            buttonCloseRes = R.drawable.journals_view_adapter_close_white;
        }

        topJournalName.setTextColor(color);
        buttonProgress.setTextColor(color);
        buttonSize.setTextColor(color);
        buttonClose.setImageResource(buttonCloseRes);
    }

    public void clear() {
        setVisibilityToChildren(View.GONE);
    }

    public void setVisibilityToChildren(int visibility) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
