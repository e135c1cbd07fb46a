/*
 * Embedded journal map shown inside a page. When the map has an image, the image is shown as a
 * background and no map fragment is created. A tap either opens FullScreenJournalMapActivity when
 * full screen is allowed, or replaces the image with a live map by calling init again in
 * transparent-image mode. Touch handling keeps the parent from stealing drag gestures. clear also
 * frees the background bitmap.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.StringUtilities;

@SuppressLint("ViewConstructor")
/**
 *  View that contains an embedded journal map.
 *
 */
public class JournalMapView extends JournalMapBaseView {

    /**
     * A separate copy because the base field is private; it is still null while the base
     * constructor runs init.
     */
    private JournalMap journalMap;
    private Bitmap backgroundBitmap;
    private boolean isAllowedFullScreenView = false;
    private boolean isMapShownForTransparentBackground = false;

    public JournalMapView(Context context, String journalMapPath, JournalMap journalMap, Bundle savedInstanceState) {
        super(context, journalMap, journalMapPath, savedInstanceState);
        this.journalMap = journalMap;
        // Runs after the base constructor, so mapLayout already exists and can take the
        // background.
        initSpecificParams(journalMapPath);
    }

    private void initSpecificParams(String journalMapPath) {
        String fullPath = journalMapPath+journalMap.getImagePath();

        // The bitmap is loaded from external storage at the path prefix plus the image path; a
        // failed load leaves backgroundBitmap null.
        if (journalMap.isShowImagePath() && !StringUtilities.isNullOrEmpty(fullPath)) {
            backgroundBitmap = FileManager.getInstance().getFromSDCard(fullPath);
            mapLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        }
        isAllowedFullScreenView = journalMap.isFullScreenAllowed();
    }

    @Override
    protected boolean isFullScreenMode() {
        return false;
    }

    @Override
    public void clear() {
        super.clear();

        if(backgroundBitmap != null){
            // Recycled only here, on clear; the bitmap cannot be drawn after this.
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    protected void handleMapClick() {
        // With full screen allowed, every tap opens the activity and the inline image is never
        // swapped.
        if(isAllowedFullScreenView){
            Intent i = new Intent(getContext(), FullScreenJournalMapActivity.class);
            i.putExtra(FullScreenJournalMapActivity.EXTRA_JOURNAL_MAP, journalMap);
            i.putExtra(FullScreenJournalMapActivity.EXTRA_JOURNAL_MAP_PATH, journalMapPath);
            getContext().startActivity(i);
        } else {
            // The first tap clears the background on the current layout; init then inflates a new
            // mapLayout that hosts the live map.
            if(backgroundBitmap != null){
                mapLayout.setBackgroundDrawable(null);
                backgroundBitmap = null;
                isMapShownForTransparentBackground = true;
                init((FragmentActivity)getContext(), true);
            } else {
                // Covers an image that failed to load. The flag makes the swap happen at most
                // once.
                if(journalMap.isShowImagePath() && !isMapShownForTransparentBackground){
                    isMapShownForTransparentBackground = true;
                    init((FragmentActivity)getContext(), true);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keep the parent from intercepting drag gestures so the map can be panned.
        switch(ev.getAction() & MotionEvent.ACTION_MASK){

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                // Any other action, such as ACTION_UP, lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
