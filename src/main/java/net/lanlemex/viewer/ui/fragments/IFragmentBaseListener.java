package net.lanlemex.viewer.ui.fragments;

import android.support.v4.app.Fragment;

public interface IFragmentBaseListener {
    /**
     * Changes fragment to another
     *
     * @param fragment     new fragment which will be shown
     * @param addToBack    true - add fragment to back stack; false - not add
     * @param fromRightAnimation true - start animation from right; false - from left
     */
    void replaceFragment(Fragment fragment, boolean addToBack, boolean fromRightAnimation);
}
