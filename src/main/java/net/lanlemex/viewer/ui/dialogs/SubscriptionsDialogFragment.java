package net.lanlemex.viewer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.lanlemex.viewer.citygid.R;

/**
 * The dialog fragment that shows subscriptionsList selection.
 */
public class SubscriptionsDialogFragment extends BaseDialogFragment {

    /**
     * Listener and values are plain fields set by newInstance, so both are null if the system
     * recreates the fragment; such a fragment closes itself.
     */
    private SubscriptionsDialogFragmentListener listener;
    private String[] displayValues;

    public SubscriptionsDialogFragment() {
    }

    public void setListener(SubscriptionsDialogFragmentListener listener) {
        this.listener = listener;
    }

    public void setDisplayValues(String[] displayValues) {
        this.displayValues = displayValues;
    }

    public static SubscriptionsDialogFragment newInstance(String[] displaySubscriptionsList,
                                                          SubscriptionsDialogFragmentListener listener) {
        SubscriptionsDialogFragment subscriptionsDialogFragment = new SubscriptionsDialogFragment();
        subscriptionsDialogFragment.setListener(listener);
        subscriptionsDialogFragment.setDisplayValues(displaySubscriptionsList);
        return subscriptionsDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener can't be kept in the saved state, so the user opens the choice again.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = getBuilder();

        // Requires an attached activity; called outside that, getActivity() is null and this
        // throws.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the view with layout file
        View alertDialogTitleView = inflater.inflate(R.layout.alert_dialog_subscrtiption_title, null);

        builder.setCustomTitle(alertDialogTitleView)
                .setSingleChoiceItems(displayValues, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes first, then the listener gets the tapped position, an
                        // index into displayValues.
                        dialog.dismiss();
                        listener.onSubscriptionSelected(which);
                    }
                });

        return builder.create();
    }

    public interface SubscriptionsDialogFragmentListener {
        public void onSubscriptionSelected(int position);
    }
}
