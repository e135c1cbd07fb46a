package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

/**
 * Where a page background sits on the reference iPad screen: its size there and its margins from
 * the screen edges.
 */
public class IPadInformation {
    private Size backgroundSizeOnIPad;
    private int page2bgDeltaY;
    private int page2bgDeltaX;

    public IPadInformation(Size backgroundSizeOnIPad, int page2bgDeltaY, int page2bgDeltaX) {
        this.backgroundSizeOnIPad = backgroundSizeOnIPad;
        this.page2bgDeltaY = page2bgDeltaY;
        this.page2bgDeltaX = page2bgDeltaX;
    }

    public Size getBackgroundSizeOnIPad() {
        return backgroundSizeOnIPad;
    }

    public int getPage2bgDeltaX() {
        return page2bgDeltaX;
    }

    public int getPage2bgDeltaY() {
        return page2bgDeltaY;
    }
}
