package net.lanlemex.viewer.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Host of the journal fragments (page view and table view).
 */
public interface IFragmentJournalListener {
    /**
     * Shows or hides the navigation UI of the host (action bar, banner).
     */
    void showNavigationUi(boolean show);

    /**
     * Changes fragment to another
     *
     * @param fragment       new fragment which will be shown
     * @param addToBackStack true - add fragment to back stack; false - not add
     * @param clearBackStack true - the back stack is cleared first
     */
    void replaceFragment(Fragment fragment, boolean addToBackStack, boolean clearBackStack);
}
