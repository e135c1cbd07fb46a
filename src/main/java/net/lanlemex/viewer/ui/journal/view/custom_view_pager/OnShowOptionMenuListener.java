package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Tap on the page that toggles the navigation UI.
 */
public interface OnShowOptionMenuListener {
    void onShowOptionsMenu();

    boolean isNavigationUiVisible();
}
