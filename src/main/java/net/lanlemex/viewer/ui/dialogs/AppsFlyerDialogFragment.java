/*
 * Shows a consent dialog on top of the hosting activity. Accepting records consent in Settings,
 * starts the journals list and finishes the current activity; declining only finishes the
 * activity. Both buttons close the dialog with an explicit dismiss.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.IntentUtils;

/**
 * AppsFlyer consent dialog
 */
public class AppsFlyerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // From Honeycomb on, the first builder is replaced by one that uses the Holo light dialog
        // theme; older devices keep the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        }

        builder.setTitle(R.string.dialog_apps_flyer_title)
                .setPositiveButton(R.string.dialog_apps_flyer_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Once the fragment is detached there is no activity, so nothing is saved
                        // or started and only the dialog closes.
                        if (getActivity() != null) {
                            Settings.appsFlyerDialogAccepted();
                            // The journals list is started before the current activity finishes,
                            // so the list is what remains on screen.
                            startActivity(IntentUtils.getJournalsListActivityIntent(getActivity()));
                            getActivity().finish();
                        }

                        dismiss();
                    }
                });
        builder.setNegativeButton(R.string.dialog_apps_flyer_decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

                dismiss();
            }
        });

        builder.setMessage(R.string.dialog_apps_flyer_explanation);

        return builder.create();
    }

}
