package net.lanlemex.viewer.ui.journal.elements.video;

import java.io.Serializable;

/**
 * Tells the full-screen player in which device orientation the video fills the screen: a video
 * wider than tall stretches in landscape, any other in portrait.
 */
public class VideoStretchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean stretchLandscape = false;
    private boolean stretchPortrait = false;

    public boolean isStretchLandscape() {
        return stretchLandscape;
    }

    public void setStretchLandscape(boolean stretchLandscape) {
        this.stretchLandscape = stretchLandscape;
    }

    public boolean isStretchPortrait() {
        return stretchPortrait;
    }

    public void setStretchPortrait(boolean stretchPortrait) {
        this.stretchPortrait = stretchPortrait;
    }
}
