package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Rect;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

/**
 * Base for every element placed on a journal page; subclasses must release their resources in
 * clear() when detached.
 */
public abstract class PageElementView extends FrameLayout
{
    protected LayoutInflater layoutInflater;
    /**
     * Represent initial size(dimension) of the view
     */
    private Rect viewSize = new Rect();

    /**
     * Set by onSingleTapConfirmed() and never reset here; subclasses read it to tell a confirmed
     * tap from other touches.
     */
    protected boolean onSingleTapConfirmed = false;
    private boolean isFromNextPage = false;

    public PageElementView(Context context)
    {
        super(context);

        // Resolved once from the view's own context so subclasses can inflate layouts without
        // looking the service up again.
        this.layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Rect getViewSize()
    {
        return viewSize;
    }

    /**
     * Final so subclasses cannot skip setting the flag; they react by reading
     * onSingleTapConfirmed.
     */
    final public void onSingleTapConfirmed()
    {
        onSingleTapConfirmed = true;
    }

    /**
     * saves state
     * @param instanceState
     */
    public void onSaveInstanceState(Bundle instanceState)
    {

    }

    public boolean isFromNextPage()
    {
        return isFromNextPage;
    }

    public void setFromNextPage(boolean fromNextPage)
    {
        this.isFromNextPage = fromNextPage;
    }

    /**
     * Invokes when zooming whole page. Need to implement in elements that should be scaled with the whole page.
     * @param backgroundScale
     */
    public void scaleInternalElements(Scale backgroundScale)
    {

    }

    /**
     * Invoke when detach from parent.
     */
    abstract public void clear();
}
