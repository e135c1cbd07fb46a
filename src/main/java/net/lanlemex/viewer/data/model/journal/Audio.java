/*
 * Describes an audio object on a page by three paths set and read directly. hasImagePath and
 * hasStopImagePath let callers test for a usable image before reading it, treating a null path and
 * an empty one alike.
 */
package net.lanlemex.viewer.data.model.journal;

import net.lanlemex.viewer.utils.StringUtilities;

/**
 * Audio track with optional play and stop images.
 */
public class Audio extends PageObject {

    private String audioPath;
    private String imagePath;
    private String stopImagePath;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean hasImagePath() {
        return !StringUtilities.isNullOrEmpty(imagePath);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean hasStopImagePath() {
        return !StringUtilities.isNullOrEmpty(stopImagePath);
    }

    public String getStopImagePath() {
        return stopImagePath;
    }

    public void setStopImagePath(String stopImagePath) {
        this.stopImagePath = stopImagePath;
    }
}
