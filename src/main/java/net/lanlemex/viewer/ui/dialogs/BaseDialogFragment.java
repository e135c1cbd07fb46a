package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

/**
 * Base of the list's confirmation and choice dialogs: gives them an alert builder in the light
 * Holo dialog theme.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected AlertDialog.Builder getBuilder() {
        // The Holo light dialog theme exists only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        }
        return new AlertDialog.Builder(getActivity());
    }
}
