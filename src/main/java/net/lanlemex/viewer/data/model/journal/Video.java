/*
 * Describes a video object on a page through plain accessors: the video and image paths, four
 * display flags and a repeat count. Every flag starts false and repeatCount starts at 1, so a
 * video whose options are never set runs once with all flags off.
 */
package net.lanlemex.viewer.data.model.journal;

/**
 * Video on a page. A repeat count of 0 repeats forever, so one run is the default.
 */
public class Video extends PageObject {

    private String videoPath;
    private String imagePath;
    private boolean showStartButton;
    private boolean showVideoFrame;
    private boolean autoPlay;
    private int repeatCount = 1;
    private boolean fullScreen;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isShowStartButton() {
        return showStartButton;
    }

    public void setShowStartButton(boolean showStartButton) {
        this.showStartButton = showStartButton;
    }

    public boolean isShowVideoFrame() {
        return showVideoFrame;
    }

    public void setShowVideoFrame(boolean showVideoFrame) {
        this.showVideoFrame = showVideoFrame;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Stored as given with no range check, so a negative count is kept unchanged.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
