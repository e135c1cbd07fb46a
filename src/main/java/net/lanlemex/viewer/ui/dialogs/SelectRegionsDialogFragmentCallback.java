package net.lanlemex.viewer.ui.dialogs;

/**
 * Implemented by the activity that hosts SelectRegionsDialogFragment; gets the channel of the
 * saved region.
 */
public interface SelectRegionsDialogFragmentCallback {

    void onChannelSelected(int channelId);
}
