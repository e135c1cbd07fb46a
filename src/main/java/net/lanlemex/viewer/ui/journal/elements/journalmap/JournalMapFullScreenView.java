/*
 * Full-screen variant of the journal map. It always hosts the live map, and a tap on empty map
 * area closes the full-screen screen through a local broadcast.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

@SuppressLint("ViewConstructor")
/**
 * View that contains full screen Google maps.
 *
 */
public class JournalMapFullScreenView extends JournalMapBaseView {
    public JournalMapFullScreenView(Context context, JournalMap journalMap, String journalMapPath, Bundle savedInstanceState) {
        super(context, journalMap, journalMapPath, savedInstanceState);
    }

    @Override
    protected boolean isFullScreenMode() {
        // Makes init always host the live map fragment, whatever the map's image settings are.
        return true;
    }

    @Override
    protected void handleMapClick() {
        // Sends ACTION_FINISH_ACTIVITY through LocalBroadcastManager, so only receivers in this
        // app that registered for that action react.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BaseFullScreenActivity.ACTION_FINISH_ACTIVITY));
    }
}
