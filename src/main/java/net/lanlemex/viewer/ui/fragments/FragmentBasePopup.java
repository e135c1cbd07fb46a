/*
 * Supplies the shared frame for popup fragments: a top panel title, an email field and two bottom
 * buttons whose texts come from the subclass. When the view is created it sizes the popup to three
 * fifths of the stored display width for the current orientation, wires both buttons to onClick
 * and fills the email field from the arguments. A left click goes straight to the subclass, while
 * a right click must first pass this class's checks (non-empty email, network connection) and then
 * isInputValidForChild. The switchTo methods carry the typed email into the next popup's arguments
 * and hand that popup to the host activity through IFragmentBaseListener.
 */
package net.lanlemex.viewer.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * Base functionality of fragments used for popups
 * 
 */
public abstract class FragmentBasePopup extends FragmentBase implements OnClickListener {

    /**
     * Key under which the typed email travels from one popup to the next, written by
     * getEmailBundle and read back by parseEmailBundle.
     */
    protected static final String ARGUMENT_EMAIL = "argument_email";

    private EditText editTextEmail;

    private IFragmentBaseListener fragmentBaseListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the interface, the cast error is only logged and
            // the field stays null, so the switchTo methods rely on the host implementing it.
            fragmentBaseListener = (IFragmentBaseListener) activity;
        } catch (ClassCastException e) {
            Log.e(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int displayWidth = (DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? Settings
                .getDeviceWidthPortrait() : Settings.getDeviceWidthLandscape();
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Integer math multiplies before dividing, so a stored width of 1280 gives 1280 * 3 / 5 =
        // 768. The cast assumes the root view's layout params are LinearLayout params.
        linearLayoutParams.width = displayWidth * 3 / 5;
        view.setLayoutParams(linearLayoutParams);

        TextView textViewTopPanel = (TextView) view.findViewById(R.id.fragment_popup_include_top_panel_text_view);
        textViewTopPanel.setText(getTopPanelTextResource());

        Button buttonLeft = (Button) view.findViewById(R.id.fragment_popup_include_bottom_button_left);
        buttonLeft.setOnClickListener(this);
        buttonLeft.setText(getLeftButtonTextResource());

        Button buttonRight = (Button) view.findViewById(R.id.fragment_popup_include_bottom_button_right);
        buttonRight.setOnClickListener(this);
        buttonRight.setText(getRightButtonTextResource());

        // The email field is looked up only here, so getUserEmail, setUserEmail and isInputValid
        // must not run before onViewCreated.
        editTextEmail = (EditText) view.findViewById(R.id.fragment_popup_include_top_panel_edit_text);

        // Arguments are parsed after the lookup above because parseEmailBundle writes into
        // editTextEmail.
        if (getArguments() != null) {
            parseEmailBundle(getArguments());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // onLeftButtonClicked events
            case R.id.fragment_popup_include_bottom_button_left:
                onLeftButtonClicked();
                break;
            // onRightButtonClicked events
            case R.id.fragment_popup_include_bottom_button_right:
                // If validation fails, isInputValid has already shown a toast and nothing else
                // happens.
                if (isInputValid()) {
                    onRightButtonClicked();
                }
                break;
        }
    }

    /**
     * Check mail and internet connection
     * 
     * @return true if email is valid and there is internet connection
     */
    private boolean isInputValid() {
        boolean isInputValid = false;
        Editable editTextEmailText = editTextEmail.getText();
        // The checks run in a fixed order and stop at the first failure, so only one toast is
        // shown: empty email first, then no connection, and only then the subclass rules.
        if (editTextEmailText == null || editTextEmailText.toString() == null
                || StringUtilities.isNullOrEmpty(editTextEmailText.toString())) {
            showToast(R.string.empty_login);
        } else if (!NetworkUtils.hasConnection(getActivity())) {
            showToast(R.string.no_connection);
        } else {
            isInputValid = isInputValidForChild();
        }
        return isInputValid;
    }

    protected void showToast(int toastStringResource) {
        // Skips the toast when there is no activity or the fragment is detached, for example when
        // a background result arrives after the popup has gone.
        if (getActivity() != null && !isDetached()) {
            Toast.makeText(getActivity(), getString(toastStringResource), Toast.LENGTH_SHORT).show();
        }
    }

    protected String getUserEmail() {
        return editTextEmail.getText().toString();
    }

    protected void setUserEmail(String userEmail) {
        editTextEmail.setText(userEmail);
    }

    protected Bundle getEmailBundle() {
        Bundle bundle = new Bundle();
        // Takes the field's text at the moment of the call, so the next popup opens with whatever
        // the user had typed so far.
        bundle.putString(ARGUMENT_EMAIL, getUserEmail());
        return bundle;
    }

    protected void parseEmailBundle(Bundle bundle) {
        // If the key is missing, the field keeps its current text.
        if (bundle != null && bundle.getString(ARGUMENT_EMAIL) != null) {
            setUserEmail(bundle.getString(ARGUMENT_EMAIL));
        }
    }

    protected void switchToLogin() {
        FragmentPopupLogin fragmentPopupLogin = new FragmentPopupLogin();
        fragmentPopupLogin.setArguments(getEmailBundle());
        // The login popup passes the flags (false, true), while registration and restore password
        // below pass (true, false).
        fragmentBaseListener.replaceFragment(fragmentPopupLogin, false, true);
    }

    protected void switchToRegistration() {
        FragmentPopupRegistration fragmentPopupRegistration = new FragmentPopupRegistration();
        fragmentPopupRegistration.setArguments(getEmailBundle());
        fragmentBaseListener.replaceFragment(fragmentPopupRegistration, true, false);
    }

    protected void switchToRestorePassword() {
        FragmentPopupRestorePassword fragmentPopupRestorePassword = new FragmentPopupRestorePassword();
        fragmentPopupRestorePassword.setArguments(getEmailBundle());
        fragmentBaseListener.replaceFragment(fragmentPopupRestorePassword, true, false);
    }

    /**
     * @return string resource id for top panel
     */
    protected abstract int getTopPanelTextResource();

    /**
     * @return string resource id for left button
     */
    protected abstract int getLeftButtonTextResource();

    /**
     * @return string resource id for right button
     */
    protected abstract int getRightButtonTextResource();

    /**
     * @return true if input from user is valid for current fragment
     */
    protected abstract boolean isInputValidForChild();

    /**
     * this method will be called when user click on left button
     */
    protected abstract void onLeftButtonClicked();

    /**
     * this method will be called when use click on right button(input is validated by superclass)
     */
    protected abstract void onRightButtonClicked();
}
