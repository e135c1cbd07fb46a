/*
 * Lets the user pick one region from the build's map of region titles to channel numbers. The
 * dialog preselects the saved channel's row, tracks taps in selectedId and, on Save, passes the
 * chosen channel to the hosting activity's callback before marking the selection as saved in
 * Settings. Close is offered only after a region has been chosen once, so the first choice can't
 * be skipped with a button.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.Log;

/**
 * The dialog fragment that shows regions selection.
 */
public class SelectRegionsDialogFragment extends DialogFragment {

    /**
     * Row preselected when no region is saved yet or the saved channel is not in the map.
     */
    private static final int DEFAULT_CHECKED_ITEM = 0;

    /**
     * The selected id
     */
    private int selectedId = DEFAULT_CHECKED_ITEM;
    /**
     * Titles in the map's key order; a row index maps back to a channel through this array and the
     * map.
     */
    private String[] regionsTitles;
    /**
     * Set in onAttach from the hosting activity and used by the Save button.
     */
    private SelectRegionsDialogFragmentCallback selectRegionsDialogFragmentCallback;

    /**
     * Adapter for single-choice rows; each row is a CheckedTextView, so the list can draw the
     * check mark.
     */
    class AlertDialogAdapter extends BaseAdapter {
        private String[] content;

        AlertDialogAdapter(String[] content) {
            this.content = content;
        }

        public int getCount() {
            return content.length;
        }

        public Object getItem(int i) {
            return content[i];
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled view is reused and only its text is reset; a new one comes from the app-wide
         * inflater.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            CheckedTextView itemView = (CheckedTextView) view;
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) MagazineApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                itemView = (CheckedTextView) inflater.inflate(R.layout.alert_dialog_content, viewGroup, false);
            }
            itemView.setText(content[i]);
            return itemView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the callback interface, the cast error is logged
            // and the field stays unset.
            selectRegionsDialogFragmentCallback = (SelectRegionsDialogFragmentCallback) activity;
        } catch (ClassCastException e) {
            Log.e(e);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));

        // Keys are copied into an array so that a row position can be turned back into a title.
        regionsTitles = new String[BuildConfiguration.regionsMap.size()];
        BuildConfiguration.regionsMap.keySet().toArray(regionsTitles);

        // adjust selected id
        if (Settings.isRegionSelected()) {

            // Values are read in the same order as the keys, so index k matches title k. For
            // example, with A mapped to 5 and B to 7 and a saved channel of 7, the loop stops at k
            // equal to 1 and B is preselected.
            Integer[] regionsChannels = new Integer[BuildConfiguration.regionsMap.size()];
            BuildConfiguration.regionsMap.values().toArray(regionsChannels);

            for (int k = 0; k < regionsChannels.length; k++) {
                if (regionsChannels[k].intValue() == Settings.getSelectedRegionChannel()) {
                    selectedId = k;
                    break;
                }
            }
        }

        ListAdapter alertDialogAdapter = new AlertDialogAdapter(regionsTitles);
        builder.setTitle(R.string.menu_item_select_region)
                .setSingleChoiceItems(alertDialogAdapter, selectedId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedId = i;
                    }
                })
                .setPositiveButton(R.string.select_regions_dialog_fragment_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The title at the chosen row is looked up in the map again, and the
                        // Integer it yields is unboxed into the channel number.
                        String selectedChannelName = regionsTitles[selectedId];
                        int selectedChannel = BuildConfiguration.regionsMap.get(selectedChannelName);
                        selectRegionsDialogFragmentCallback.onChannelSelected(selectedChannel);
                        // Marked as saved only after the callback gets the channel, which also
                        // brings up the Close button the next time.
                        Settings.saveRegionSelection();

                        dismiss();
                    }
                });

        // closing without saving is only offered once a region has been selected
        if (Settings.isRegionSelected()) {
            builder.setNegativeButton(R.string.select_regions_dialog_fragment_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
        }

        AlertDialog dialog = builder.create();
        // The list view exists only after create(), so its white background is set here over the
        // dark Holo dialog theme.
        dialog.getListView().setBackgroundResource(android.R.color.white);

        return dialog;
    }

}
