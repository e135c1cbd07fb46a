/*
 * Asks the user to rate the app. Rate opens the store page for this package through a market URI,
 * and Remind later resets the rate-me counter in Settings. Both handlers call dismiss themselves,
 * and neither needs anything beyond the hosting activity.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;

/**
 * Rate the app dialog
 */
public class RateMeDialogFragment extends DialogFragment {

    /**
     * The running package name is appended to this prefix, so the URI names the store page of
     * whichever package is installed.
     */
    private static final String RATE_ME_PREFIX = "market://details?id=";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the consent dialog, this one applies the Holo light theme with no check of the
        // API level.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));

        builder.setTitle(R.string.rate_me_dialog_fragment_title)
                .setPositiveButton(R.string.rate_me_dialog_fragment_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Skips opening the store when the fragment is already detached or no
                        // store app is installed, but still dismisses.
                        if (getActivity() != null) {
                            try {
                                // ACTION_VIEW with a market URI is resolved by whatever app claims
                                // that scheme, which is why the start can fail.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(RATE_ME_PREFIX + getActivity().getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                // No app handles market links; the dialog just closes.
                            }
                        }

                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.rate_me_dialog_fragment_remind_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the counter in Settings is reset here; the Rate button changes no setting
                // at all.
                Settings.annulRateMeCount();
                dismiss();
            }
        });

        builder.setMessage(R.string.rate_me_dialog_fragment_message);

        return builder.create();
    }

}
