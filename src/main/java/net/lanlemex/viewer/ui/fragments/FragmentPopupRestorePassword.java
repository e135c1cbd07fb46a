/*
 * Shows a password-restore popup that posts only the email to a restore script on a background
 * RestorePasswordTask. No input check is done here, since isInputValidForChild always returns
 * true. The task reduces the reply to its first line, and onPostExecute maps that code to a toast,
 * switching back to the login popup on success.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.AsyncTask;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.StringUtilities;

public class FragmentPopupRestorePassword extends FragmentBasePopup {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_restore_password;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.restore_password;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.fragment_popup_back;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.restore_button;
    }

    @Override
    protected void onLeftButtonClicked() {
        // Back returns through the activity's back handling rather than finishing it.
        getActivity().onBackPressed();

    }

    @Override
    protected void onRightButtonClicked() {
        new RestorePasswordTask().execute(getUserEmail());
    }

    @Override
    protected boolean isInputValidForChild() {
        return true;
    }

    private class RestorePasswordTask extends AsyncTask<String, Void, String[]> {
        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_CODE = 1;

        @Override
        protected String[] doInBackground(String... params) {
            String[] answerParams = new String[2];
            answerParams[PARAMS_EMAIL] = params[PARAMS_EMAIL];
            Request req = new Request();
            // Only the email is sent, so the password slot is passed as null.
            String reqBody = req.createParametersString("UTF-8",
                    answerParams[PARAMS_EMAIL], null);
            String answer = req.executePost("https://api.viewer-service.example/editorscripts/passwordrestorescript.php", reqBody,
                    "UTF-8", null);
            // "1001" stays when the reply is null or empty; otherwise the reply's first line
            // becomes the code.
            answerParams[PARAMS_CODE] =  "1001";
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
            // "1" and "-1" both show the restore toast and return to the login popup; "-32" gets
            // its own toast; every other code, including "1001", shows local_error.
            if (resultCode.equals("1") || resultCode.equals("-1")) {
                showToast(R.string.password_restore);
                switchToLogin();
            } else if (resultCode.equals("-32")) {
                showToast(R.string.username_not_exist);
            } else {
                showToast(R.string.local_error);
            }
        }
    }
}
