/*
 * Asks the user to confirm clearing the library. OK calls the service singleton to mark every
 * journal as new and clear the SD card, and Cancel only closes the dialog. The builder comes from
 * getBuilder in the base class.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.service.LanlemexService;

/**
 * The dialog fragment that confirms clearing the library.
 */
public class ClearConfirmationFragment extends BaseDialogFragment {

    private ProgressDialog progressDialog;

    public static ClearConfirmationFragment newInstance() {
        return new ClearConfirmationFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = getBuilder()
                .setTitle(R.string.activity_magazine_list_dialog_clear_library_title)
                .setMessage(R.string.activity_magazine_list_dialog_clear_library_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing else happens on OK; the AlertDialog closes itself after a button
                        // click, so no dismiss call is needed here.
                        LanlemexService.getInstance().markAllJournalsAsNewAndClearSdCard();
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

}
