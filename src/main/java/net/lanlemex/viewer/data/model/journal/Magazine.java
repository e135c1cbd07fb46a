/*
 * Holds document-level settings for a magazine: name, date, a lazily created page list, which
 * orientations are allowed (both by default), format version, page stretching, background, default
 * orientation, back-light color and element highlighting. Background and default orientation are
 * set from a code and a string. Both are checked, and an unknown value throws
 * IllegalArgumentException.
 */
package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.utils.StringUtilities;

public class Magazine {

    /**
     * The only codes setBackgroundDocumentResource accepts; any other value throws.
     */
    public static final int BACKGROUND_DOCUMENT_RES_BLACK = 0;
    public static final int BACKGROUND_DOCUMENT_RES_WHITE = 1;
    // state
    private String name;
    private String date;
    private List<Page> pages;
    private boolean portraitOrientation = true;
    private boolean landscapeOrientation = true;
    private double formatVersion;
    private boolean stretchDocumentPages;
    /**
     * Stays 0 until setBackgroundDocumentResource runs, even though the color code below starts as
     * white.
     */
    private int backgroundDocumentResource;
    private int backgroundDocumentColorInteger = BACKGROUND_DOCUMENT_RES_WHITE;
    private Orientation defaultOrientation;
    private String backLightColor;

    public boolean isHighlightElements() {
        return highlightElements;
    }

    public void setHighlightElements(boolean highlightElements) {
        this.highlightElements = highlightElements;
    }

    /**
     * Declared after its accessors; defaults to false.
     */
    private boolean highlightElements;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * Creates the list on the first page; getPages returns null until a page is added or a list is
     * set.
     */
    public void addPage(Page page) {
        if (pages == null) {
            pages = new ArrayList<Page>();
        }
        pages.add(page);
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public boolean hasPortraitOrientation() {
        return portraitOrientation;
    }

    public void setPortraitOrientation(boolean portraitOrientation) {
        this.portraitOrientation = portraitOrientation;
    }

    public boolean hasLandscapeOrientation() {
        return landscapeOrientation;
    }

    public void setLandscapeOrientation(boolean landscapeOrientation) {
        this.landscapeOrientation = landscapeOrientation;
    }

    public double getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(double formatVersion) {
        this.formatVersion = formatVersion;
    }

    public boolean isStretchDocumentPages() {
        return stretchDocumentPages;
    }

    public void setStretchDocumentPages(boolean stretchDocumentPages) {
        this.stretchDocumentPages = stretchDocumentPages;
    }

    public int getBackgroundDocumentResource() {
        return backgroundDocumentResource;
    }

    public int getBackgroundDocumentColorInteger() {
        return backgroundDocumentColorInteger;
    }

    public void setBackgroundDocumentResource(int documentColor) {
        // The code is stored before the switch checks it, so an unhandled value such as 2 stays in
        // backgroundDocumentColorInteger while the resource keeps its earlier value and the
        // exception propagates.
        backgroundDocumentColorInteger = documentColor;
        switch (documentColor) {
            case BACKGROUND_DOCUMENT_RES_BLACK:
                backgroundDocumentResource = R.drawable.fragment_journal_view_background_black;
                break;
            case BACKGROUND_DOCUMENT_RES_WHITE:
                backgroundDocumentResource = R.drawable.fragment_journal_view_background_white;
                break;
            default:
                throw new IllegalArgumentException("document color " + documentColor + "isn't handled");
        }
    }

    public static enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /**
     * Returns null if setDefaultOrientation never received a matching string.
     */
    public Orientation getDefaultOrientation() {
        return defaultOrientation;
    }

    /**
     * Null or empty input leaves the current value unchanged. Matching ignores case against the
     * enum names, so "landscape" gives LANDSCAPE and "sideways" throws.
     */
    public void setDefaultOrientation(String orienation) {
        if (StringUtilities.isNullOrEmpty(orienation)) {
            return;
        }
        if (orienation.equalsIgnoreCase(Orientation.PORTRAIT.toString())) {
            defaultOrientation = Orientation.PORTRAIT;
        } else if (orienation.equalsIgnoreCase(Orientation.LANDSCAPE.toString())) {
            defaultOrientation = Orientation.LANDSCAPE;
        } else {
            throw new IllegalArgumentException("orienation " + orienation + "isn't handled");
        }
    }

    public String getBackLightColor() {
        return backLightColor;
    }

    public void setBackLightColor(String backLightColor) {
        this.backLightColor = backLightColor;
    }

}
