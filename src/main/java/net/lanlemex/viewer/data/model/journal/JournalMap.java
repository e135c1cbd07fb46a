/*
 * Describes a map item on a page: a center string, a nullable zoom level, a mutable list of map
 * objects, and image and full-screen flags. It extends PageObject and is Serializable with a fixed
 * serialVersionUID.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JournalMap extends PageObject implements Serializable {
    /**
     * getZoomLevel does not apply this default; an unset zoom level reads as null.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 11;
    private static final long serialVersionUID = -1216737032979639756L;
    private String center;

    private Integer zoomLevel;
    /**
     * Starts as an empty list so addObject works without setObjects; setObjects replaces the
     * reference, and a null argument would make a later addObject throw.
     */
    List<JournalMapObject> objects = new ArrayList<JournalMapObject>();
    private boolean showImagePath;
    private boolean fullScreenAllowed;
    private String imagePath;

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public Integer getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Returns the live list, so changes made through it affect this map.
     */
    public List<JournalMapObject> getObjects() {
        return objects;
    }

    public void addObject(JournalMapObject journalMapObject) {
        objects.add(journalMapObject);
    }

    public void setObjects(List<JournalMapObject> objects) {
        this.objects = objects;
    }

    public boolean isShowImagePath() {
        return showImagePath;
    }

    public void setShowImagePath(boolean showImagePath) {
        this.showImagePath = showImagePath;
    }

    public boolean isFullScreenAllowed() {
        return fullScreenAllowed;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setFullScreenAllowed(Boolean fullScreenAllowed) {
        this.fullScreenAllowed = fullScreenAllowed;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}
