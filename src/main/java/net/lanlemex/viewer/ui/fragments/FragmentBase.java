package net.lanlemex.viewer.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of all fragments: the view is inflated from the subclass's layout.
 * 
 */
public abstract class FragmentBase extends SherlockFragment {

    /**
     * @return layout resource id of the fragment's view
     */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container, so the view gets the container's layout params (the
        // popups cast them to LinearLayout.LayoutParams).
        return inflater.inflate(getLayoutId(), container, false);
    }
}
