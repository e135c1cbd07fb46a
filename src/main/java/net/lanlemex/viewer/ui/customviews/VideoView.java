/*
 * Video view with three measuring modes: stretch, which wins over popupLogic, takes the size
 * offered by the parent for both sides regardless of the video's aspect ratio. popupLogic sizes
 * from device dimensions kept in Settings. Otherwise the platform's own measuring runs.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.DeviceUtils;

/**
 * Custom video view
 */
public class VideoView extends android.widget.VideoView {

    private boolean stretch;

    private boolean popupLogic;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    public void setPopupLogic(boolean popupLogic) {
        this.popupLogic = popupLogic;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stretch) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else if (popupLogic) {
            int width = getDefaultSize(0, widthMeasureSpec);
            // Portrait uses the offered width and a third of the stored portrait height; other
            // orientations use two thirds of the stored landscape width and height, dividing
            // first, so 1184x670 gives 788x446.
            int height = Settings.getDeviceHeightPortrait() / 3;
            if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                height = (Settings.getDeviceHeightLandscape() / 3) * 2;
                width = (Settings.getDeviceWidthLandscape() / 3) * 2;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
