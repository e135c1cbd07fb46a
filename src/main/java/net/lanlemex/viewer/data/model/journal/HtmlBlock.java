package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * Web content on a page: a URL, or a path in the journal folder when internal. With the image
 * shown, it opens full screen.
 */
public class HtmlBlock extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String link;
    private boolean internal;
    private boolean showImagePath;
    private String imagePath;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isShowImagePath() {
        return showImagePath;
    }

    public void setShowImagePath(boolean showImagePath) {
        this.showImagePath = showImagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
