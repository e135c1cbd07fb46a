/*
 * Base class for objects placed on a page. It holds an id, a flag per orientation saying whether
 * the object appears in that layout, and two coordinate pairs for portrait and two for landscape.
 * The getters that take an orientation choose the landscape or portrait set from an Android
 * Configuration constant, so callers can pass the current screen orientation straight through.
 * Coordinates start at -1 until set, and clear restores the id, flags and coordinates to their
 * defaults.
 */
package net.lanlemex.viewer.data.model.journal;

import android.content.res.Configuration;

public class PageObject
{
    private long objectId;
    private boolean portraitOrientation = false;
    private boolean landscapeOrientation = false;
    /**
     * Portrait coordinates, read by getX1, getX2, getY1 and getY2 whenever the orientation passed
     * is not landscape.
     */
    private int portraitX1 = -1;
    private int portraitX2 = -1;
    private int portraitY1 = -1;
    private int portraitY2 = -1;
    private int landscapeX1 = -1;
    private int landscapeX2 = -1;
    private int landscapeY1 = -1;
    private int landscapeY2 = -1;
    
    // Indicate object was from next page on 2PPS mode
    private boolean isFromNextPage = false;
    
    /**
     * Leaves isFromNextPage as it is, so an object merged from the next page keeps that flag after
     * clearing; the id goes back to 0.
     */
    public void clear()
    {
        objectId = 0;
        portraitOrientation = false;
        landscapeOrientation = false;
        portraitX1 = -1;
        portraitY1 = -1;
        portraitX2 = -1;
        portraitY2 = -1;
        landscapeX1 = -1;
        landscapeY1 = -1;
        landscapeX2 = -1;
        landscapeY2 = -1;
    }
    
    public long getObjectId()
    {
        return objectId;
    }
    public void setObjectId(long objectId)
    {
        this.objectId = objectId;
    }
    public boolean hasPortraitOrientation()
    {
        return portraitOrientation;
    }
    public void setPortraitOrientation(boolean portraitOrientation)
    {
        this.portraitOrientation = portraitOrientation;
    }
    public boolean hasLandscapeOrientation()
    {
        return landscapeOrientation;
    }
    // Orientation 2 means landscape, anything else portrait
    public boolean hasOrientation(int orientation)
    {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
                landscapeOrientation : portraitOrientation;
    }
    public void setLandscapeOrientation(boolean landscapeOrientation)
    {
        this.landscapeOrientation = landscapeOrientation;
    }
    public int getPortraitX1()
    {
        return portraitX1;
    }
    
    /**
     * Example: getX1(ORIENTATION_LANDSCAPE) returns landscapeX1, while ORIENTATION_PORTRAIT or any
     * other value returns portraitX1; getX2, getY1 and getY2 choose the same way.
     */
    public int getX1(int orientation)
    {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
                landscapeX1 : portraitX1;
    }

    public int getX2(int orientation)
    {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
                landscapeX2 : portraitX2;
    }
    public int getY1(int orientation)
    {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
                landscapeY1 : portraitY1;
    }
    public int getY2(int orientation)
    {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
                landscapeY2 : portraitY2;
    }
    public void setPortraitX1(int portraitX1)
    {
        this.portraitX1 = portraitX1;
    }
    public int getPortraitX2()
    {
        return portraitX2;
    }
    public void setPortraitX2(int portraitX2)
    {
        this.portraitX2 = portraitX2;
    }
    public int getPortraitY1()
    {
        return portraitY1;
    }
    public void setPortraitY1(int portraitY1)
    {
        this.portraitY1 = portraitY1;
    }
    public int getPortraitY2()
    {
        return portraitY2;
    }
    public void setPortraitY2(int portraitY2)
    {
        this.portraitY2 = portraitY2;
    }
    public int getLandscapeX1()
    {
        return landscapeX1;
    }
    public void setLandscapeX1(int landscapeX1)
    {
        this.landscapeX1 = landscapeX1;
    }
    public int getLandscapeX2()
    {
        return landscapeX2;
    }
    public void setLandscapeX2(int landscapeX2)
    {
        this.landscapeX2 = landscapeX2;
    }
    public int getLandscapeY1()
    {
        return landscapeY1;
    }
    public void setLandscapeY1(int landscapeY1)
    {
        this.landscapeY1 = landscapeY1;
    }
    public int getLandscapeY2()
    {
        return landscapeY2;
    }
    public void setLandscapeY2(int landscapeY2)
    {
        this.landscapeY2 = landscapeY2;
    }

    /**
     * Set to true by Page's setXFor2PPSMode methods when the object is merged into another page in
     * 2PPS mode.
     */
    public boolean isFromNextPage()
    {
        return isFromNextPage;
    }

    public void setFromNextPage(boolean isFromNextPage)
    {
        this.isFromNextPage = isFromNextPage;
    }
    
}
