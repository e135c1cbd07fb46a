/*
 * A serializable page object that adds an ordered list of slide names and a transparency flag to
 * PageObject's id, orientations and coordinates.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlideShow extends PageObject implements Serializable
{
    private static final long serialVersionUID = 5887093285209103486L;
    private List<String> slide;
    private boolean transparent = false;
    
    /**
     * Also drops the slide list, so getSlide returns null afterwards; transparent keeps its value.
     */
    @Override
    public void clear()
    {
        super.clear();
        slide = null;
    }
    
    public List<String> getSlide()
    {
        return slide;
    }
    /**
     * Creates the list on the first slide, keeping slides in the order they are added.
     */
    public void addSlide(String slide)
    {
        if (this.slide == null)
        {
            this.slide = new ArrayList<String>();
        }
        this.slide.add(slide);
    }
    
    public void setTransparent(boolean val)
    {
        transparent = val;
    }
    
    public boolean isTransparent()
    {
        return transparent;
    }

    /**
     * With no slides, this falls back to the inherited toString, which PageObject does not
     * override.
     */
    @Override
    public String toString()
    {
        if (slide != null)
        {
            return "Slides: " + slide.size();
        }
        return super.toString();
    }
}
