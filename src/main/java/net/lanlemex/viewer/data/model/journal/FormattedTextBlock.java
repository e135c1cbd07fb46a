package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * Text file of the journal folder opened full screen. Without its own image the built-in text
 * button is shown.
 */
public class FormattedTextBlock extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String textFile;
    private String imagePath;
    private boolean showImage;

    public String getTextFile() {
        return textFile;
    }

    public void setTextFile(String textFile) {
        this.textFile = textFile;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }
}
