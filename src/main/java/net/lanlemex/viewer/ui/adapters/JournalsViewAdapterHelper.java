/*
 * Binds one journal's data to an item view in a journal list or grid. It also keeps per-journal
 * references so that later download progress can be drawn without rebinding the view. The adapter
 * calls runBaseGetViewMethod for every item; it stores sizes, the progress overlay and the
 * progress button in sparse arrays keyed by the journal id cast to int. It then chooses the
 * buttons, click handlers and overlay from the download status. updateDownloadProgress later reads
 * those arrays to shrink the overlay and rewrite the progress text, so it only affects journals
 * that have already been bound. User actions go to the callback as a JournalAction together with
 * the journal.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ServerUtils;
import net.lanlemex.viewer.utils.ViewHolder;
import net.lanlemex.viewer.utils.ViewUtil;

public class JournalsViewAdapterHelper {

    /**
     * Layout callbacks are counted per journal; once a journal's count reaches this value, its
     * layout listener removes itself.
     */
    private static final int THRESHOLD_UNREGISTER_MAGIC_VALUE = 5;

    private Context context;
    private JournalsViewAdapterCallback callback;
    /**
     * Gives the thumbnail size used for the image URL, and the item size assumed until the image
     * has been laid out.
     */
    private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

    private boolean isLandscapeMode = false;
    /**
     * Only applyBottomAdapterMode sets this, and nothing clears it; it changes the item height,
     * the new-label rule and where the overlay is placed.
     */
    private boolean bottomAdapterMode = false;
    private boolean bottomAdapterModeLandscape = false;

    /**
     * These per-journal views and measurements are keyed by the journal id truncated to int.
     * Entries are overwritten on rebinding and never removed.
     */
    private SparseArray<LinearLayout> arrayLinearLayoutProgress = new SparseArray<>();
    private SparseArray<Button> arrayButtonProgress = new SparseArray<>();
    /**
     * Holds the last progress value received for each journal, which setDownloadProgress reads
     * back to build the button text.
     */
    private SparseIntArray arrayDownloadProgress = new SparseIntArray();
    private SparseArray<Integer> arrayLayoutWidth = new SparseArray<>();
    private SparseArray<Integer> arrayLayoutHeight = new SparseArray<>();
    /**
     * Counts the global layout callbacks seen for each journal; the count starts at 0, the
     * SparseIntArray default.
     */
    private SparseIntArray arrayGlobalLayoutUnregister = new SparseIntArray();
    /**
     * Holds each journal's archive size in whole megabytes, used as the total in the progress
     * text.
     */
    private SparseIntArray journalSizes = new SparseIntArray();

    /**
     * Pixels of overlay width per progress unit, taken from whichever image was laid out most
     * recently; all journals share this one value.
     */
    private float downloadStep;
    /**
     * The tallest bottom item height computed so far. It only ever grows, so every cell takes the
     * height of the tallest caption seen.
     */
    private int maxAppliedHeightBottom = 0;

    public JournalsViewAdapterHelper(Context context, JournalsViewAdapterCallback callback, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo, boolean isLandscapeMode) {
        this.context = context;
        this.callback = callback;
        this.thumbnailInfo = thumbnailInfo;
        this.isLandscapeMode = isLandscapeMode;
    }

    /**
     * Switches to the bottom-list rules; the argument marks the landscape bottom list, which may
     * keep the new label.
     */
    public void applyBottomAdapterMode(boolean bottomAdapterModeLandscape) {
        this.bottomAdapterMode = true;
        this.bottomAdapterModeLandscape = bottomAdapterModeLandscape;
    }

    public void setThumbnailInfo(JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        this.thumbnailInfo = thumbnailInfo;
    }

    /**
     * Binds a journal to a fresh or recycled item view. Order matters: the fallback sizes are
     * stored before drawOverlappedLayout unboxes them, and the progress layout is stored before
     * the status switch may call updateDownloadProgress, which looks it up by id. Throws
     * IllegalArgumentException for any status outside the seven it handles.
     */
    public void runBaseGetViewMethod(int position, View view, final Journal journal) {
        final TextView textView = ViewHolder.get(view, R.id.journals_view_adapter_item_text_view);

        int numColumns = context.getResources().getInteger(R.integer.fragment_bottom_journal_list_num_columns);

        // In a multi-column bottom grid, the item height is the thumbnail height plus its margins,
        // the button height and the padding, plus the caption height. For example, a 200-pixel
        // thumbnail, 60 pixels of fixed dimensions and a 40-pixel caption give 300.
        if (bottomAdapterMode && (numColumns > 1)) {
            int appliedHeightBottom = thumbnailInfo.getSize().height + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top) + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_min_height) + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_top_margin) + context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_padding_top);

            int textViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_textview_size);

            Drawable drawable = context.getResources().getDrawable(R.drawable.journals_view_adapter_close_black);

            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableClosePadding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_button_close_padding);

            // The caption shares its row with the close drawable, so the drawable's width and the
            // padding on both sides of it are subtracted from the text width.
            int textViewWidthArea = thumbnailInfo.getSize().width - drawableWidth - drawableClosePadding * 2;

            int textViewHeight = ViewUtil.getTextViewHeight(context, journal.getCaption(), textViewTextSize, textViewWidthArea, 1);

            appliedHeightBottom += textViewHeight;

            // Keeping the maximum means items with short captions are stretched to match the
            // tallest one bound so far.
            if (appliedHeightBottom > maxAppliedHeightBottom) {
                maxAppliedHeightBottom = appliedHeightBottom;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = maxAppliedHeightBottom;
            view.setLayoutParams(layoutParams);
        }

        textView.setText(journal.getCaption());

        final ImageView imageView = ViewHolder.get(view, R.id.journals_view_adapter_item_image_view);
        final ImageView imageViewNewLabel = ViewHolder.get(view, R.id.journals_view_adapter_item_image_view_new_label);

        // Seeds the sizes with the thumbnail size, so the later Integer unboxing finds a value
        // before any layout pass; the layout listener replaces it with the measured size.
        if (arrayLayoutWidth.get((int)journal.getId()) == null) {
            arrayLayoutWidth.put((int)journal.getId(), thumbnailInfo.getSize().width);
        }

        if (arrayLayoutHeight.get((int)journal.getId()) == null) {
            arrayLayoutHeight.put((int) journal.getId(), thumbnailInfo.getSize().height);
        }

        String imageUrl = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailInfo.getSize(), journal);

        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // Each binding adds a listener that records the image's measured size and the progress
        // step on every layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings({"unchecked", "deprecation"})
            @Override
            public void onGlobalLayout() {
                // For example, an image 300 pixels wide with DONE at 100 gives a step of 3 pixels
                // per progress unit.
                downloadStep = imageView.getWidth() / (float) ProgressHelper.DONE;

                arrayLayoutWidth.put((int) journal.getId(), imageView.getWidth());
                arrayLayoutHeight.put((int) journal.getId(), imageView.getHeight());

                ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();

                // Traced from 0: the first five callbacks raise the count to 5, and the sixth
                // removes the listener. The count is per journal, so a listener added by a later
                // rebinding finds 5 and removes itself after its first measurement.
                if (arrayGlobalLayoutUnregister.get((int) journal.getId()) == THRESHOLD_UNREGISTER_MAGIC_VALUE) {
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    }
                } else {
                    int currentVal = arrayGlobalLayoutUnregister.get((int) journal.getId());
                    arrayGlobalLayoutUnregister.put((int) journal.getId(), ++currentVal);
                }
            }
        });

        ImageDownloaderWrapper.loadFromNetworkAndDisplay(imageUrl, imageView, thumbnailInfo.getResId(), null);

        Button buttonSize = (Button) view.findViewById(R.id.journals_view_adapter_item_button_size);
        Button buttonProgress = (Button) view.findViewById(R.id.journals_view_adapter_item_button_progress);

        // At position 0, the first button stored for the journal is kept; at any other position
        // the newest view replaces it. The progress layout below follows the same rule.
        if (position == 0) {
            if (arrayButtonProgress.get((int) journal.getId()) == null) {
                arrayButtonProgress.put((int) journal.getId(), buttonProgress);
            }
        } else {
            arrayButtonProgress.put((int) journal.getId(), buttonProgress);
        }

        // The new label is shown only on the first item, and only when the server enables it. In
        // the bottom list it stays only for landscape mode with the landscape grid option.
        if (position == 0 && ServerConfiguration.getInstance().showNewLabel()) {
            imageViewNewLabel.setVisibility(View.VISIBLE);

            if (bottomAdapterModeLandscape
                && ServerConfiguration.getInstance().useGridViewForLandscape()) {
                imageViewNewLabel.setVisibility(View.VISIBLE);
            } else if (bottomAdapterMode) {
                imageViewNewLabel.setVisibility(View.GONE);
            }
        } else {
            imageViewNewLabel.setVisibility(View.GONE);
        }

        // Converts bytes to megabytes with a floor of 1, so an archive under one megabyte shows as
        // 1 and the total in the progress text is never 0.
        int journalSize = (int)(journal.getArchiveSize() / 1024 / 1024 + 0.5);
        if (journalSize == 0) {
            journalSize = 1;
        }
        journalSizes.put((int) journal.getId(), journalSize);

        buttonProgress.setVisibility(View.GONE);
        buttonSize.setVisibility(View.VISIBLE);

        // Picks the size button text from the status. Any status not listed here, such as
        // downloading, shows the progress button in its place.
        if (journal.getDownloadStatus() == Journal.STATUS_STARTING_DOWNLOAD) {
            buttonSize.setText(R.string.journals_view_adapter_queue);
        } else if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOAD_ERROR
                || journal.getDownloadStatus() == Journal.STATUS_UNZIPPED
                || journal.getDownloadStatus() == Journal.STATUS_NOT_DOWNLOADED) {
            buttonSize.setText(" ");
        } else if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING
                || journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED) {
            buttonSize.setText(R.string.journals_view_adapter_unpacking);
        } else {
            buttonProgress.setVisibility(View.VISIBLE);
            buttonSize.setVisibility(View.GONE);
        }

        final LinearLayout linearLayoutDownloadProgress = ViewHolder.get(view, R.id.journals_view_adapter_item_linear_layout);

        if (position == 0) {
            if (arrayLinearLayoutProgress.get((int) journal.getId()) == null) {
                arrayLinearLayoutProgress.put((int) journal.getId(), linearLayoutDownloadProgress);
            }
        } else {
            arrayLinearLayoutProgress.put((int) journal.getId(), linearLayoutDownloadProgress);
        }

        final Button buttonAction = ViewHolder.get(view, R.id.journals_view_adapter_item_button_action);
        ImageButton imageButtonClose = ViewHolder.get(view, R.id.journals_view_adapter_item_image_button_close);

        Button buttonSubscribe = ViewHolder.get(view, R.id.journals_view_adapter_item_button_subscribe);
        if (buttonSubscribe != null) {
            buttonSubscribe.setVisibility(View.GONE);
            buttonSubscribe.setTag(JournalsViewAdapterCallback.JournalAction.SUBSCRIBE);
        }

        TextView textViewTopDesc = ViewHolder.get(view, R.id.journals_view_adapter_top_textview_desc);
        if (textViewTopDesc != null) {
            String journalDesc = journal.getDescription();
            if (!TextUtils.isEmpty(journalDesc)) {
                // The pattern matches a literal backslash followed by n, and the replacement
                // yields a real line break, so escaped newlines in the description become line
                // breaks.
                textViewTopDesc.setText(journalDesc.replaceAll("\\\\n", "\\\n"));
            }
            // Lets a long description scroll inside its own text view.
            textViewTopDesc.setMovementMethod(new ScrollingMovementMethod());
        }

        // Sets up the image click, the action and close buttons and the overlay for each download
        // state.
        switch (journal.getDownloadStatus()) {
            case Journal.STATUS_DOWNLOAD_ERROR:
            case Journal.STATUS_NOT_DOWNLOADED:
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DOWNLOAD, journal);
                    }
                });

                buttonAction.setVisibility(View.VISIBLE);
                linearLayoutDownloadProgress.setVisibility(View.GONE);

                imageButtonClose.setVisibility(View.INVISIBLE);
                imageButtonClose.setOnClickListener(null);

                // A metered journal that has not been bought shows its price and a BUY action,
                // except in the plain viewer app type.
                if (journal.isMetered() && !journal.isPurchased()
                        && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer) {
                    buttonAction.setText(journal.getPrice());
                    buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.BUY);
                    buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_buy);

                    if (buttonSubscribe != null) {
                        // The subscribe offer appears only on the first item, and only when the
                        // journal's stores include Android subscriptions. The description is then
                        // laid out below that button rather than below the action button.
                        if (position == 0
                                && journal.getStores() != null
                                && ServerUtils.hasAndroidSubscriptions(journal.getStores())) {
                            buttonSubscribe.setVisibility(View.VISIBLE);
                            if (textViewTopDesc != null) {
                                RelativeLayout.LayoutParams relLayoutParams =
                                        (RelativeLayout.LayoutParams)textViewTopDesc.getLayoutParams();
                                relLayoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_subscribe);
                                textViewTopDesc.setLayoutParams(relLayoutParams);
                            }
                        }
                    }
                } else {
                    buttonAction.setText(R.string.load);
                    buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.DOWNLOAD);
                    buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

                    if (buttonSubscribe != null) {
                        buttonSubscribe.setVisibility(View.GONE);
                        if (textViewTopDesc != null) {
                            RelativeLayout.LayoutParams relLayoutParams =
                                    (RelativeLayout.LayoutParams)textViewTopDesc.getLayoutParams();
                            relLayoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_action);
                            textViewTopDesc.setLayoutParams(relLayoutParams);
                        }
                    }
                }

                // Shown again here because the earlier status check may leave it visible or hidden
                // depending on the layout's previous state.
                buttonSize.setVisibility(View.VISIBLE);

                break;
            case Journal.STATUS_STARTING_DOWNLOAD:
                // Sizes and places the overlay from the stored dimensions before the in-progress
                // code below makes it visible.
                drawOverlappedLayout((int) journal.getId(), linearLayoutDownloadProgress);
                // falls through to the in-progress handling
            case Journal.STATUS_DOWNLOADING:
            case Journal.STATUS_UNZIPPING:
                imageView.setOnClickListener(null);

                buttonAction.setVisibility(View.INVISIBLE);

                imageButtonClose.setVisibility(View.VISIBLE);
                imageButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.CANCEL_DOWNLOAD, journal);
                    }
                });

                linearLayoutDownloadProgress.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);

                // The visibility is changed only when it differs, so an overlay that is already
                // showing is left as it is.
                if (linearLayoutDownloadProgress.getVisibility() != View.VISIBLE) {
                    linearLayoutDownloadProgress.setVisibility(View.VISIBLE);
                }

                // While unpacking, the overlay is drawn at the unpack starting point. The button
                // text is left alone, because updateDownloadProgress only rewrites it for the
                // starting and downloading states.
                if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPING) {
                    updateDownloadProgress((int)journal.getId(), ProgressHelper.getStartUnpack(), journal.getDownloadStatus());
                }

                break;
            case Journal.STATUS_DOWNLOADED:
            case Journal.STATUS_UNZIPPED:
                // A downloaded or unpacked journal opens on image tap, and its close button
                // deletes it.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN, journal);
                    }
                });

                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

                linearLayoutDownloadProgress.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
                linearLayoutDownloadProgress.setVisibility(View.GONE);

                imageButtonClose.setVisibility(View.VISIBLE);
                imageButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DELETE, journal);
                    }
                });

                buttonAction.setText(R.string.view_journal);
                buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.OPEN);

                break;
            default:
                throw new IllegalArgumentException("journal status " + journal.getDownloadStatus() + " isn't handled");
        }

        // The listener reads the view's tag when clicked, so it reports whichever action was set
        // above, such as BUY, DOWNLOAD or OPEN.
        buttonAction.setOnClickListener(new JournalClickListener(journal));

        if (buttonSubscribe != null) {
            buttonSubscribe.setOnClickListener(new JournalClickListener(journal));
        }
    }

    /**
     * Gives the overlay the journal's stored width and height. Outside bottom mode, it is offset
     * by the thumbnail margins for the orientation, and in portrait it also sits below the top
     * block. In bottom mode it is aligned to the image's top-right corner.
     */
    private void drawOverlappedLayout(int journalId, LinearLayout linearLayoutOverlapped) {
        int layoutWidth = arrayLayoutWidth.get(journalId);
        int layoutHeight = arrayLayoutHeight.get(journalId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        if (!bottomAdapterMode) {
            int topMargin;
            if (isLandscapeMode) {
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top_landscape);
            } else {
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top);
            }
            layoutParams.setMargins(isLandscapeMode ?
                    context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_left_landscape) :
                    context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_label_new_offset), topMargin, 0, 0);

            if (!isLandscapeMode) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
            }
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);
        }

        linearLayoutOverlapped.setLayoutParams(layoutParams);
    }

    /**
     * Called for progress updates after binding. It shrinks the overlay for the given journal, and
     * for the starting or downloading states it stores the value and rewrites the progress text.
     * Journals never bound have no overlay, so only the text path can apply to them.
     */
    public void updateDownloadProgress(int id, int downloadProgress, short status) {
        LinearLayout linearLayoutDownloadProgress = arrayLinearLayoutProgress.get(id);
        if (linearLayoutDownloadProgress != null) {
            int layoutHeight = arrayLayoutHeight.get(id);

            // With a stored width of 300 and a step of 3, progress 40 gives an offset of 120 and a
            // 180-pixel overlay. Because it is right-aligned, the uncovered part on the left grows
            // as progress rises.
            int downloadLayoutOffset = (int) (downloadProgress * downloadStep);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (arrayLayoutWidth.get(id) - downloadLayoutOffset), layoutHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);

            if (!isLandscapeMode && !bottomAdapterMode) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
            }

            linearLayoutDownloadProgress.setLayoutParams(layoutParams);
        }

        if (status == Journal.STATUS_STARTING_DOWNLOAD || status == Journal.STATUS_DOWNLOADING) {
            Button buttonProgress = arrayButtonProgress.get(id);
            arrayDownloadProgress.put(id, downloadProgress);
            setDownloadProgress(buttonProgress, id);
        }
    }

    /**
     * Progress maps to megabytes in proportion to the unpack starting point. With a 30 MB journal,
     * progress at half that point gives 15.0.
     */
    private void setDownloadProgress(Button buttonProgress, int id) {
        if (buttonProgress != null) {
            int downloadProgress = arrayDownloadProgress.get(id);
            double downloadedMB = (double)downloadProgress * (double) journalSizes.get(id) / (double) ProgressHelper.getStartUnpack();

            // Rounds to one decimal place, so 12.34 becomes 12.3; any negative value is shown as
            // 0.
            double roundedDownloadedMB = Math.round(downloadedMB * 10.0) / 10.0;

            if (roundedDownloadedMB < 0) {
                roundedDownloadedMB = 0;
            }

            buttonProgress.setText(context.getString(R.string.journals_view_adapter_item_of,
                    String.valueOf(roundedDownloadedMB), String.valueOf(journalSizes.get(id))));
        }
    }

    /**
     * One listener class serves every action button, because the action comes from the clicked
     * view's tag rather than being fixed when the listener is built.
     */
    private class JournalClickListener implements View.OnClickListener {
        private Journal journal;

        JournalClickListener(Journal journal) {
            this.journal = journal;
        }

        @Override
        public void onClick(View v) {
            JournalsViewAdapterCallback.JournalAction journalAction = (JournalsViewAdapterCallback.JournalAction) v.getTag();
            callback.onTopJournalAction(journalAction, journal);
        }
    }
}
