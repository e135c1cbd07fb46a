package net.lanlemex.viewer.ui.adapters;

import net.lanlemex.viewer.data.model.server.Journal;

/**
 * Receives the action chosen on a journal item of the list; the action values are also used as
 * the tags of the item buttons.
 */
public interface JournalsViewAdapterCallback {

    enum JournalAction {
        OPEN, DOWNLOAD, CANCEL_DOWNLOAD, DELETE, BUY, OPEN_LOGIN, SUBSCRIBE
    }

    void onTopJournalAction(JournalAction action, Journal journal);
}
