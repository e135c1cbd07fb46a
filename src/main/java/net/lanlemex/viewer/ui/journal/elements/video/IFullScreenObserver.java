package net.lanlemex.viewer.ui.journal.elements.video;

/**
 * Told when the full-screen video activity has closed.
 */
public interface IFullScreenObserver {
    void onActivityClosed();
}
