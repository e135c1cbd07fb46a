/*
 * Shows a registration popup that checks the two password fields match, then posts the email and
 * password to a registration script on a background RegistrationTask. isInputValidForChild stores
 * the matched password in passwordAccepted, which onRightButtonClicked passes to the task along
 * with the email. The task turns the first line of the server reply into a result code.
 * onPostExecute shows a toast for known failure codes and otherwise saves the pair as the current
 * user, sends the same login broadcast as the login popup and finishes the activity.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.StringUtilities;

public class FragmentPopupRegistration extends FragmentBasePopup {
    private EditText editTextPassword;
    private EditText editTextPasswordRepeat;
    /**
     * Set only when both fields match; stays null until then.
     */
    private String passwordAccepted;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_registration;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.registration;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.fragment_popup_back;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.registration_button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextPassword = (EditText) view.findViewById(R.id.fragment_registration_edit_text_password);
        editTextPasswordRepeat = (EditText) view.findViewById(R.id.fragment_registration_edit_text_password_repeat);
    }

    @Override
    protected void onLeftButtonClicked() {
        // Back returns through the activity's back handling, unlike the login popup's cancel,
        // which finishes the activity.
        getActivity().onBackPressed();
    }

    @Override
    protected boolean isInputValidForChild() {
        boolean result = false;
        Editable editablePassword = editTextPassword.getText();
        Editable editablePasswordRepeat = editTextPasswordRepeat.getText();
        // If either text is null the result stays false and no toast is shown.
        if ((editablePassword != null) && (editablePasswordRepeat != null)) {
            String password = editablePassword.toString();
            String passwordRepeat = editablePasswordRepeat.toString();
            // Only equality is checked, so two empty fields count as a match.
            if (!password.equals(passwordRepeat)) {
                showToast(R.string.password_no_fit);
            } else {
                passwordAccepted = password;
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onRightButtonClicked() {
        // Relies on passwordAccepted having been set by a successful isInputValidForChild.
        new RegistrationTask().execute(getUserEmail(), passwordAccepted);
    }

    private class RegistrationTask extends AsyncTask<String, Void, String[]> {
        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_PASSWORD = 1;
        private static final int PARAMS_CODE = 2;

        @Override
        protected String[] doInBackground(String... params) {
            // The inputs are copied into the result so onPostExecute saves exactly what was sent.
            String[] answerParams = new String[3];
            answerParams[PARAMS_EMAIL] = params[PARAMS_EMAIL];
            answerParams[PARAMS_PASSWORD] = params[PARAMS_PASSWORD];
            Request req = new Request();

            String reqBody = req.createParametersString("UTF-8", params[PARAMS_EMAIL], params[PARAMS_PASSWORD]);
            String answer = req.executePost("https://api.viewer-service.example/editorscripts/registerscript.php", reqBody,
                    "UTF-8", null);
            // "1001" is kept when the reply is null or empty; otherwise the reply's first line
            // becomes the code, e.g. "-2\nmore" gives "-2".
            answerParams[PARAMS_CODE] = "1001";
            if (!StringUtilities.isNullOrEmpty(answer)) {
                //keep only the first line of the answer
                int lineEnd = answer.indexOf("\n");
                if (lineEnd >= 0) {
                    answer = answer.substring(0, lineEnd);
                }
                answerParams[PARAMS_CODE] = answer;
            }
            return answerParams;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            String resultCode = result[PARAMS_CODE];

            // Only "-34", "-1", "-2" and "1001" are failures; any other first line, including
            // unexpected text, is treated as a successful registration.
            if (resultCode.equals("-34")) {
                showToast(R.string.mail_invalid);
            } else if (resultCode.equals("-1")) {
                showToast(R.string.no_user);
            } else if (resultCode.equals("-2")) {
                showToast(R.string.invalid_password);
            } else if (resultCode.equals("1001")) {
                showToast(R.string.local_error);
            } else {
                Settings.saveCurrentUserData(result[PARAMS_EMAIL], result[PARAMS_PASSWORD]);
                // If the fragment is detached, the data is still saved but there is no broadcast
                // and no finish.
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_login_performed"));
                    getActivity().finish();
                }
            }
        }
    }
}
