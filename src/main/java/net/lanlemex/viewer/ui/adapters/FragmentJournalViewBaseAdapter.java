/*
 * Shows one scaled page image per list item for a magazine. Subclasses choose the item layout and
 * the id of the image view inside it. getView inflates that layout only when no view is recycled,
 * picks which background file of the page fits the device orientation and the orientations the
 * magazine supports, and reads only that file's dimensions. It then asks the image loader to
 * decode the file at those dimensions divided by a sample size fitted to the configured target
 * size.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.ViewHolder;

/**
 * Adapter for universal fragment
 *
 */
public abstract class FragmentJournalViewBaseAdapter extends BaseAdapter {

    private final Context context;
    // inflater for cell creation
    private final LayoutInflater layoutInflater;
    // data content
    protected List<Page> content = Collections.emptyList();
    // path (for images)
    private final String journalPath;
    // magazine
    private final Magazine magazine;

    /**
     * The content list must not be null, because getCount, getItem and getView use it without
     * checks.
     */
    public FragmentJournalViewBaseAdapter(final Context context, final List<Page> content, final String journalPath,
                                          final Magazine magazine) {
        this.context = context;
        // init data
        this.content = content;
        // inflater
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.journalPath = journalPath;
        this.magazine = magazine;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow its page if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(getConvertViewResource(), parent, false);
        }

        final Page pageData = content.get(position);

        final ImageView imageView = ViewHolder.get(convertView, getImageViewId());

        // image path
        Page.BackgroundType backgroundType = Page.BackgroundType.PORTRAIT;
        // In non-portrait orientation, landscape art is used if the magazine has it, else
        // portrait; a two-page spread page then overrides this with the matching 2PPS variant. In
        // portrait, portrait art is used unless the magazine has none, in which case landscape is
        // used. For example, a spread page shown in landscape for a portrait-only magazine uses
        // PORTRAIT_2PPS_MODE.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            if (magazine.hasLandscapeOrientation()) {
                backgroundType = Page.BackgroundType.LANDSCAPE;
            }
            if (pageData.is2PPSMode()) {
                if (magazine.hasLandscapeOrientation()) {
                    backgroundType = Page.BackgroundType.LANDSCAPE_2PPS_MODE;
                } else {
                    backgroundType = Page.BackgroundType.PORTRAIT_2PPS_MODE;
                }
            }
        } else {
            if (!magazine.hasPortraitOrientation()) {
                backgroundType = Page.BackgroundType.LANDSCAPE;
            }
        }

        final String filename = journalPath + pageData.getBackgroundFilename(backgroundType);
        // read image bounds from file system
        final BitmapFactory.Options optionsReSizedBackground = new BitmapFactory.Options();
        // Only the width and height are filled in; no pixels are decoded here, which keeps
        // building each row cheap.
        optionsReSizedBackground.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, optionsReSizedBackground);
        final Size reSizedBitmapSize = new Size(optionsReSizedBackground.outWidth, optionsReSizedBackground.outHeight);

        final int targetWidth = context.getResources().getInteger(R.integer.fragment_table_view_image_width);
        final int targetHeight = context.getResources().getInteger(R.integer.fragment_table_view_image_height);
        int inSampleSize = BitmapUtil.calculateInSampleSize(reSizedBitmapSize.width, reSizedBitmapSize.height,
                targetWidth, targetHeight);

        // The requested size is the file size divided by the sample size; for example, 2048x1536
        // with a sample size of 4 gives 512x384.
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(filename, imageView,
                reSizedBitmapSize.width / inSampleSize, reSizedBitmapSize.height / inSampleSize);

        return convertView;
    }

    /**
     * Layout inflated for each new item; it must contain the view named by getImageViewId.
     */
    protected abstract int getConvertViewResource();

    protected abstract int getImageViewId();
}
