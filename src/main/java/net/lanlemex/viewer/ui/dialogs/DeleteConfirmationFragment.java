package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.LanlemexService;

/**
 * The dialog fragment that confirms deleting a journal.
 */
public class DeleteConfirmationFragment extends BaseDialogFragment {

    private Journal journal;

    private static final String STATE_JOURNAL = "journal";

    /**
     * The journal is set through a setter and kept in the saved state, so a fragment the system
     * recreates after a configuration change deletes the same journal.
     */
    public static DeleteConfirmationFragment newInstance(Journal journal) {
        DeleteConfirmationFragment deleteConfirmationFragment = new DeleteConfirmationFragment();
        deleteConfirmationFragment.setJournal(journal);
        return deleteConfirmationFragment;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_JOURNAL, journal);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            journal = (Journal) savedInstanceState.getSerializable(STATE_JOURNAL);
        }
        AlertDialog.Builder builder = getBuilder();
        builder.setTitle(R.string.delete_dialog_title)
                .setMessage(R.string.deleteConfirmMessage)
                .setPositiveButton(R.string.deleteButtonText,
                        new DialogInterface.OnClickListener() {
                            // Passes the journal given to newInstance.
                            public void onClick(DialogInterface dialog, int which) {
                                LanlemexService.getInstance().deleteJournal(journal);
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
