/*
 * Drives a horizontal pager of journal covers in landscape, where the selected page shows its full
 * centre layout and its neighbours show smaller side thumbnails. instantiateItem inflates each
 * page and records its centre, left-side, right-side and root views in SparseArrays keyed by
 * adapter position. drawViewsDependsOnPosition and drawNewView later look those views up to switch
 * the visible layout and fill the side thumbnails. The class is not a page-change listener itself,
 * so its owner must forward onPageSelected, which moves currentPosition and redraws the page and
 * its two neighbours, and onPageScrolled, which enlarges the neighbour being dragged in.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ViewHolder;

public class JournalsViewLandscapeAdapter extends PagerAdapter {

    /**
     * Divides the centre-to-side size ratio, so a dragged side page grows to at most 1/1.15 of the
     * centre size.
     */
    private static final float MAX_SCALE_FACTOR = 1.15f;
    /**
     * Drag fraction over which the grow animation runs; with ANIMATION_OFFSET the factor is 0.7 of
     * the maximum at offset 0 and reaches the full maximum at offset 0.3.
     */
    private static final float ANIMATION_DISTANCE = 0.3f;
    private static final float ANIMATION_OFFSET = ( 1 - ANIMATION_DISTANCE);
    private static final int ANIMATION_MAX_POSITION_OFFSET = 1;

    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * Starts empty so getCount returns 0 before updateItems; after updateItems it is the caller's
     * list itself, not a copy, so clear() empties that same list.
     */
    private List<Journal> journals = Collections.emptyList();

    /**
     * Per-position views written by instantiateItem; destroyItem leaves entries in place and a
     * later instantiation of the same position overwrites them. Positions not yet instantiated
     * return null, which is why every lookup is null-checked.
     */
    private SparseArray<LinearLayout> sparseArrayLinearSideLeft = new SparseArray<LinearLayout>();
    private SparseArray<LinearLayout> sparseArrayLinearSideRight = new SparseArray<LinearLayout>();
    private SparseArray<RelativeLayout> sparseArrayRelativeCenter = new SparseArray<RelativeLayout>();
    private SparseArray<ViewGroup> sparseArrayViewGroups = new SparseArray<ViewGroup>();

    /**
     * Pixel size of side thumbnails, used for their image URL and as the denominator of the scroll
     * scaling limits.
     */
    private Size thumbnailSizeSide;

    /**
     * Index of the selected page; starts at 0, changes only in onPageSelected, and
     * drawViewsDependsOnPosition classifies every position against it.
     */
    private int currentPosition;
    private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

    private JournalsViewAdapterCallback callback;

    private final JournalsViewAdapterHelper helper;

    /**
     * Lets instantiateItem force page 1 into its right-side layout only once per adapter instance.
     */
    private boolean firstRun = true;

    public JournalsViewLandscapeAdapter(Context context, JournalsViewAdapterCallback callback) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both thumbnail sizes are computed once here and reused for every page.
        thumbnailSizeSide = JournalThumbnailUtil.getInstance().calculateSizeForTopAdapterLandscapeForSide().getSize();
        this.callback = callback;
        this.thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForAdapterLandscape();
        helper = new JournalsViewAdapterHelper(context, callback, thumbnailInfo, true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page starts with the centre visible and the right side hidden; the left side keeps
        // its inflated visibility until drawViewsDependsOnPosition handles this position.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.journals_view_adapter_item_top_land, container, false);

        Journal journal = journals.get(position);

        RelativeLayout relativeLayoutCenter = ViewHolder.get(view, R.id.journals_view_adapter_item_relative_center);
        relativeLayoutCenter.setVisibility(View.VISIBLE);
        sparseArrayRelativeCenter.put(position, relativeLayoutCenter);

        LinearLayout linearLayoutSideLeft = ViewHolder.get(view, R.id.journals_view_adapter_item_side_left_linear);
        sparseArrayLinearSideLeft.put(position, linearLayoutSideLeft);

        LinearLayout linearLayoutSideRight = ViewHolder.get(view, R.id.journals_view_adapter_item_side_right_linear);
        linearLayoutSideRight.setVisibility(View.GONE);
        sparseArrayLinearSideRight.put(position, linearLayoutSideRight);

        helper.runBaseGetViewMethod(position, view, journal);

        // Stored before the first-run block below, because drawNewView finds the page only through
        // this array.
        sparseArrayViewGroups.put(position, view);

        container.addView(view);

        // With currentPosition still 0 on first display, page 1 is the right neighbour, so it is
        // switched to its right-side thumbnail here; clearing firstRun stops later
        // re-instantiations of page 1 from being forced into that layout.
        if (firstRun && position == 1) {
            relativeLayoutCenter.setVisibility(View.GONE);
            linearLayoutSideRight.setVisibility(View.VISIBLE);
            drawNewView(position, journal, R.id.journals_view_adapter_item_image_view_side_right,
                    R.id.journals_view_adapter_item_text_view_side_right,
                    R.id.journals_view_adapter_item_linear_layout_fade_side_right);
            firstRun = false;
        }

        return view;
    }

    /**
     * Acts on the first journal with the id only. A status change is stored and, because
     * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds pages, after which the
     * centre and side layouts are reapplied around currentPosition. Progress is forwarded on every
     * match, except in the Viewer app type when it equals ProgressHelper.DONE; the id is narrowed
     * to int for the helper.
     */
    public void updateItemProgress(long id, int downloadProgress, short status) {
        for (Journal journal : journals) {
            if (journal.getId() == id) {
                if (journal.getId() == id && journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                    drawViewsDependsOnPosition(currentPosition);
                    drawViewsDependsOnPosition(currentPosition - 1);
                    drawViewsDependsOnPosition(currentPosition + 1);
                }
                if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
                    if (downloadProgress != ProgressHelper.DONE) {
                        helper.updateDownloadProgress((int) id, downloadProgress, status);
                    }
                } else {
                    helper.updateDownloadProgress((int) id, downloadProgress, status);
                }

                break;
            }
        }
    }

    /**
     * Same redraw order as a status change; positions such as -1 or size are ignored by
     * drawViewsDependsOnPosition, so the neighbours can be passed without checks.
     */
    public void updateItems(List<Journal> journals) {
        this.journals = journals;
        notifyDataSetChanged();
        drawViewsDependsOnPosition(currentPosition);
        drawViewsDependsOnPosition(currentPosition - 1);
        drawViewsDependsOnPosition(currentPosition + 1);
    }

    public void clear() {
        journals.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return journals.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * If view from position changed, we need destroy and create new
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * currentPosition must be set before the draw calls, since they decide each page's layout
     * relative to it.
     */
    public void onPageSelected(int position) {
        currentPosition = position;
        drawViewsDependsOnPosition(position);
        drawViewsDependsOnPosition(position - 1);
        drawViewsDependsOnPosition(position + 1);

        // The new centre page may still carry the enlargement onPageScrolled gave it as a side
        // page, so its scale is reset to 1.
        ViewGroup viewGroupCenter = sparseArrayViewGroups.get(position);
        if (viewGroupCenter != null) {
            ViewHelper.setScaleX(viewGroupCenter, 1);
            ViewHelper.setScaleY(viewGroupCenter, 1);
        }
    }

    /**
     * Selected page shows only the centre; a page to the right shows the right-side thumbnail; a
     * page to the left shows the left-side one. With currentPosition 3, position 4 gets the right
     * side and position 2 the left. Positions outside 0..size-1 return at once.
     */
    private void drawViewsDependsOnPosition(int position) {

        if (position < 0 || position > journals.size() - 1) {
            return;
        }

        RelativeLayout relativeLayoutCenter = sparseArrayRelativeCenter.get(position);
        LinearLayout linearLayoutSideLeft = sparseArrayLinearSideLeft.get(position);
        LinearLayout linearLayoutSideRight = sparseArrayLinearSideRight.get(position);

        if (currentPosition == position) {
            if (relativeLayoutCenter != null) {
                relativeLayoutCenter.setVisibility(View.VISIBLE);
            }

            if (linearLayoutSideLeft != null) {
                linearLayoutSideLeft.setVisibility(View.GONE);
            }

            if (linearLayoutSideRight != null) {
                linearLayoutSideRight.setVisibility(View.GONE);
            }
        } else if (position > currentPosition){
            Journal nextJournal = journals.get(position);
            if (nextJournal != null) {
                if (relativeLayoutCenter != null) {
                    relativeLayoutCenter.setVisibility(View.GONE);
                }

                if (linearLayoutSideLeft != null) {
                    linearLayoutSideLeft.setVisibility(View.GONE);
                }

                if (linearLayoutSideRight != null) {
                    linearLayoutSideRight.setVisibility(View.VISIBLE);
                }
                drawNewView(position, nextJournal, R.id.journals_view_adapter_item_image_view_side_right,
                        R.id.journals_view_adapter_item_text_view_side_right,
                        R.id.journals_view_adapter_item_linear_layout_fade_side_right);
            }
        } else {
            // position < currentPosition
            Journal previousJournal = journals.get(position);
            if (previousJournal != null) {
                if (relativeLayoutCenter != null) {
                    relativeLayoutCenter.setVisibility(View.GONE);
                }

                if (linearLayoutSideLeft != null) {
                    linearLayoutSideLeft.setVisibility(View.VISIBLE);
                }

                if (linearLayoutSideRight != null) {
                    linearLayoutSideRight.setVisibility(View.GONE);
                }

                drawNewView(position, previousJournal, R.id.journals_view_adapter_item_image_view_side_left,
                        R.id.journals_view_adapter_item_text_view_side_left,
                        R.id.journals_view_adapter_item_linear_layout_fade_side_left);
            }
        }
    }

    /**
     * Fills a side thumbnail with an image sized for thumbnailSizeSide, the caption, and the fade
     * overlay while the journal is starting download, downloading or unzipping; other statuses
     * leave the overlay as it is. Does nothing for a page not yet instantiated.
     */
    private void drawNewView(int position, Journal journal, int imageViewId, int textViewId, int fadeId) {
        ViewGroup viewGroup = sparseArrayViewGroups.get(position);
        if (viewGroup != null) {
            ImageView imageView = ViewHolder.get(viewGroup, imageViewId);
            String imageUrl = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailSizeSide, journal);
            ImageDownloaderWrapper.loadFromNetworkAndDisplay(imageUrl, imageView);
            TextView textView = ViewHolder.get(viewGroup, textViewId);
            textView.setText(journal.getCaption());

            LinearLayout linearLayoutFade = (LinearLayout) viewGroup.findViewById(fadeId);
            switch (journal.getDownloadStatus()) {
                case Journal.STATUS_STARTING_DOWNLOAD:
                case Journal.STATUS_DOWNLOADING:
                case Journal.STATUS_UNZIPPING:
                    linearLayoutFade.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
                    linearLayoutFade.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: centre 460 px wide and side 200 px give maxXScale 460/(200*1.15) = 2.0. A positive
     * offset means a move between position and position+1: if currentPosition <= position the drag
     * heads to the next page, so page position+1 is scaled; otherwise the selected page lies right
     * of position and page position is scaled with the offset inverted.
     */
    public void onPageScrolled(int position, float positionOffset) {

        final float maxXScale = thumbnailInfo.getSize().width / (thumbnailSizeSide.width * MAX_SCALE_FACTOR);
        final float maxYScale = thumbnailInfo.getSize().height / (thumbnailSizeSide.height * MAX_SCALE_FACTOR);

        // Offset 0 means the pager is resting on a page, also after a drag that snapped back
        // without selecting another page, so the neighbours a drag enlarged are reset.
        if (positionOffset > 0) {
            if (currentPosition <= position) {
                ViewGroup viewGroupNext = sparseArrayViewGroups.get(position + 1);
                if (viewGroupNext != null) {
                    performScalingRight(viewGroupNext, positionOffset, maxXScale, maxYScale);
                }
            } else {
                ViewGroup viewGroupPrevious = sparseArrayViewGroups.get(position);
                if (viewGroupPrevious != null) {
                    performScalingLeft(viewGroupPrevious, positionOffset, maxXScale, maxYScale);
                }
            }
        } else {
            // Visits only position-1 and position+1; the step of 2 skips the page the pager rests
            // on.
            for (int neighbour = position - 1; neighbour <= position + 1; neighbour += 2) {
                ViewGroup viewGroupNeighbour = sparseArrayViewGroups.get(neighbour);
                if (viewGroupNeighbour != null) {
                    ViewHelper.setScaleX(viewGroupNeighbour, 1);
                    ViewHelper.setScaleY(viewGroupNeighbour, 1);
                }
            }
        }
    }

    private void performScalingLeft(View view, float positionOffset, float maxXScale, float maxYScale) {
        performScaling(view, positionOffset, maxXScale, maxYScale, true);
    }

    private void performScalingRight(View view, float positionOffset, float maxXScale, float maxYScale) {
        performScaling(view, positionOffset, maxXScale, maxYScale, false);
    }

    /**
     * Example with maxScale 2.0: offset 0.1 gives 2.0*(0.1+0.7) = 1.6, and any offset of 0.3 or
     * more gives 2.0. For the left page an offset of 0.9 is first inverted to 0.1, giving 1.6 too.
     * Results of 1 or less, such as 1.2*0.7 = 0.84, set the scale to 1, so a page is never shrunk.
     */
    private void performScaling(View view, float positionOffset, float maxXScale, float maxYScale, boolean left) {
        float scaleX;
        float scaleY;
        if (left) {
            positionOffset = 1 - positionOffset;
        }
        if (positionOffset < ANIMATION_DISTANCE) {
            scaleX = maxXScale * (positionOffset + ANIMATION_OFFSET);
            scaleY = maxYScale * (positionOffset + ANIMATION_OFFSET);
        } else {
            scaleX = maxXScale;
            scaleY = maxYScale;
        }
        if (scaleX > 1) {
            ViewHelper.setScaleX(view, scaleX);
        } else {
            if (ViewHelper.getScaleX(view) != 1) {
                ViewHelper.setScaleX(view, 1);
            }
        }
        if (scaleY > 1) {
            ViewHelper.setScaleY(view, scaleY);
        } else {
            if (ViewHelper.getScaleY(view) != 1) {
                ViewHelper.setScaleY(view, 1);
            }
        }

    }

}
