/*
 * Shows a login popup with one of two flows, chosen by a bundle argument. onViewCreated reads the
 * type and prefills the email, password and remember box from the matching saved pair.
 * isInputValidForChild stores the typed password in userPassword, which the right-button handler
 * then uses. The viewer flow sends the credentials on a background LoginTask and acts on its
 * result code in onPostExecute; the coupons flow makes no network call and only saves the data
 * locally. Both flows end with a local broadcast and finish the host activity.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.StringUtilities;

//this fragment is used for login in viewer and login in coupons section
public class FragmentPopupLogin extends FragmentBasePopup implements View.OnClickListener {
    /**
     * Argument key for LOGIN_TYPE_VIEWER or LOGIN_TYPE_COUPONS; any value other than
     * LOGIN_TYPE_VIEWER takes the coupons path in both onViewCreated and startLoginProcess.
     */
    public static final String BUNDLE_LOGIN_TYPE = "BUNDLE_LOGIN_TYPE";
    public static final int LOGIN_TYPE_VIEWER = 1;
    public static final int LOGIN_TYPE_COUPONS = 2;

    /**
     * Stays at the viewer type when the fragment has no arguments.
     */
    private int loginType = LOGIN_TYPE_VIEWER;
    private CheckBox checkBox;
    private EditText editTextPassword;
    /**
     * Set only by a successful isInputValidForChild and stays null until then.
     */
    private String userPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_login;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.menu_item_login;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.cancel;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.menu_item_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textViewRegistration = (TextView) view.findViewById(R.id.fragment_login_text_view_registration);
        textViewRegistration.setOnClickListener(this);
        TextView textViewRestorePassword = (TextView) view.findViewById(R.id.fragment_login_text_view_restore_password);
        textViewRestorePassword.setOnClickListener(this);
        editTextPassword = (EditText) view.findViewById(R.id.fragment_login_edit_text_password);
        checkBox = (CheckBox) view.findViewById(R.id.fragment_login_check_box);

        // With null arguments the registration and restore links stay visible and no saved data is
        // loaded.
        if (getArguments() != null) {
            loginType = getArguments().getInt(BUNDLE_LOGIN_TYPE, LOGIN_TYPE_VIEWER);

            if (loginType == LOGIN_TYPE_VIEWER) {
                String savedEmail = Settings.getUsername();
                String savedPassword = Settings.getPassword();
                //check user is remember
                if ((savedEmail != null) && (savedPassword != null)) {
                    setUserEmail(savedEmail);
                    editTextPassword.setText(savedPassword);
                    checkBox.setChecked(true);
                }
            } else {//hide things not needed for coupons
                textViewRegistration.setVisibility(View.GONE);
                textViewRestorePassword.setVisibility(View.GONE);
                String savedCouponsEmail = Settings.getCouponsSavedUsername();
                String savedCouponsPassword = Settings.getCouponsSavedPassword();
                //check user is remember
                if ((savedCouponsEmail != null) && (savedCouponsPassword != null)) {
                    setUserEmail(savedCouponsEmail);
                    editTextPassword.setText(savedCouponsPassword);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Super is called first so the base class still gets the click; only the two link ids are
        // handled here and other ids are ignored.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_login_text_view_restore_password:
                switchToRestorePassword();
                break;
            case R.id.fragment_login_text_view_registration:
                switchToRegistration();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLeftButtonClicked() {
        // Cancel closes the whole host activity, not just this popup.
        getActivity().finish();
    }

    @Override
    protected boolean isInputValidForChild() {
        boolean result;
        Editable editablePassword = editTextPassword.getText();
        // An empty password shows a toast and fails validation; otherwise the text is kept in
        // userPassword for startLoginProcess.
        if ((editablePassword != null) && (editablePassword.toString() != null) &&
                (!StringUtilities.isNullOrEmpty(editablePassword.toString()))) {
            userPassword = editablePassword.toString();
            result = true;
        } else {
            showToast(R.string.empty_password);
            result = false;
        }
        return result;
    }

    @Override
    protected void onRightButtonClicked() {
        startLoginProcess();
    }

    private void startLoginProcess() {
        // Viewer logins go through the network; the checkbox state travels with the task so
        // onPostExecute can decide whether to keep the credentials.
        if (loginType == LOGIN_TYPE_VIEWER) {
            new LoginTask().execute(getUserEmail(), userPassword,/*CheckBox value*/checkBox.isChecked());
        } else {
            // Coupons path: no server check. Nothing is saved if the fragment is already detached.
            if (getActivity() != null) {
                // The remembered pair is saved or cleared according to the box, while
                // saveCouponsLocalData stores the current pair either way.
                if (checkBox.isChecked()) {
                    Settings.saveCouponsSavedData(getUserEmail(), userPassword);
                } else {
                    Settings.clearCouponsSavedData();
                }
                Settings.saveCouponsLocalData(getUserEmail(), userPassword);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_COUPONS_LOGIN_PERFORMED"));
                getActivity().finish();
            }
        }
    }

    /**
     * Input and result are untyped Object arrays indexed by the constants below, so the order of
     * the three execute arguments must match PARAMS_EMAIL, PARAMS_PASSWORD and
     * PARAMS_SAVE_USED_DATA; PARAMS_CODE exists only in the result.
     */
    private class LoginTask extends AsyncTask<Object, String, Object[]> {
        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_PASSWORD = 1;
        private static final int PARAMS_SAVE_USED_DATA = 2;
        private static final int PARAMS_CODE = 3;

        @Override
        protected Object[] doInBackground(Object... params) {
            // The inputs are copied into the result so onPostExecute sees the exact credentials
            // that were sent.
            Object[] answerParams = new Object[4];
            answerParams[PARAMS_EMAIL] = params[PARAMS_EMAIL];
            answerParams[PARAMS_PASSWORD] = params[PARAMS_PASSWORD];
            answerParams[PARAMS_SAVE_USED_DATA] = params[PARAMS_SAVE_USED_DATA];
            Request req = new Request();

            String answer = req.login((String) answerParams[PARAMS_EMAIL], (String) answerParams[PARAMS_PASSWORD]);
            // "1001" stays when login returns null; an answer starting with "http" becomes "1000",
            // and any other answer is used as the code itself. E.g. null gives "1001" and the
            // local_error toast, while "http…" gives "1000" and the success branch.
            answerParams[PARAMS_CODE] = "1001";
            if (answer != null) {
                if (answer.startsWith("http")) {//received URL
                    answerParams[PARAMS_CODE] = "1000";
                } else {
                    answerParams[PARAMS_CODE] = answer;
                }
            }
            return answerParams;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            String resultCode = (String) result[PARAMS_CODE];
            //clear saved user data in case check box should be unchecked
            if (!(boolean) result[PARAMS_SAVE_USED_DATA]) {
                Settings.removeUserData();
            }

            // Only "-1", "-2", "-4" and "1001" count as failures; every other code, including
            // "1000" and any unexpected server text, goes to the success branch.
            if (resultCode.equals("-1")) {
                showToast(R.string.no_login);
            } else if (resultCode.equals("-2")) {
                showToast(R.string.no_password);
            } else if (resultCode.equals("-4")) {
                showToast(R.string.no_user_data);
            } else if (resultCode.equals("1001")) {
                showToast(R.string.local_error);
            } else {
                //save user data in case of checked check box
                if ((boolean) result[PARAMS_SAVE_USED_DATA]) {
                    // Uses the fragment's current email and userPassword rather than the task's
                    // copies, which saveCurrentUserData below uses.
                    Settings.saveUserData(getUserEmail(), userPassword);
                }
                //save data that are working with it at the moment
                Settings.saveCurrentUserData((String) result[PARAMS_EMAIL], (String) result[PARAMS_PASSWORD]);
                // The activity may be gone when the task finishes; the data is still saved but no
                // broadcast is sent.
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_login_performed"));
                    getActivity().finish();
                }
            }
        }
    }
}
