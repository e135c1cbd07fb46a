/*
 * Feedback popup built on FragmentBasePopup: the left button closes the activity and the right
 * button sends the email, title and message. Its own validation adds a check of the email format
 * and checks that title and message are not empty; each failure shows its own toast and stops the
 * checks. Sending runs in an AsyncTask so the network request stays off the UI thread. On success
 * a toast is shown and the activity finishes.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * Popup for sending feedback
 * 
 */
public class FragmentPopupFeedback extends FragmentBasePopup implements OnClickListener {

    /**
     * Both fields are looked up in onViewCreated, after super has wired the shared panel and
     * buttons.
     */
    private EditText editTextTitle;
    private EditText editTextMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popup_feedback;
    }

    @Override
    protected int getTopPanelTextResource() {
        return R.string.fragment_popup_feedback_title;
    }

    @Override
    protected int getLeftButtonTextResource() {
        return R.string.cancel;
    }

    @Override
    protected int getRightButtonTextResource() {
        return R.string.fragment_popup_feedback_send;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextTitle = (EditText) view.findViewById(R.id.fragment_popup_feedback_title);
        editTextMessage = (EditText) view.findViewById(R.id.fragment_popup_feedback_message);
    }

    @Override
    protected void onLeftButtonClicked() {
        // Cancel finishes the whole host activity, not just this popup.
        getActivity().finish();
    }

    @Override
    protected boolean isInputValidForChild() {
        boolean isInputValid = false;

        // The base has already rejected an empty email; this step rejects one that is badly
        // formed.
        if (!StringUtilities.isEmailValid(getUserEmail())) {
            showToast(R.string.fragment_popup_feedback_edittext_incorrect_email);
            return isInputValid;
        }

        Editable editTextTitleText = editTextTitle.getText();
        if (editTextTitleText == null || editTextTitleText.toString() == null
                || StringUtilities.isNullOrEmpty(editTextTitleText.toString())) {
            showToast(R.string.fragment_popup_feedback_edittext_no_title);
            return isInputValid;
        }

        Editable editTextMessageText = editTextMessage.getText();
        if (editTextMessageText == null || editTextMessageText.toString() == null
                || StringUtilities.isNullOrEmpty(editTextMessageText.toString())) {
            showToast(R.string.fragment_popup_feedback_edittext_no_message);
            return isInputValid;
        }

        isInputValid = true;
        return isInputValid;
    }

    @Override
    protected void onRightButtonClicked() {
        sendFeedback();
    }

    private void sendFeedback() {
        // The texts are read here on the UI thread and passed as task parameters, so the
        // background thread never touches the views.
        new SendFeedbackTask().execute(getUserEmail(), editTextTitle.getText().toString(), editTextMessage.getText()
                .toString());
    }

    private class SendFeedbackTask extends AsyncTask<Object, String, Object[]> {
        /**
         * The same indexes address both the task parameters and the returned array.
         */
        private static final int PARAMS_EMAIL = 0;
        private static final int PARAMS_TITLE = 1;
        private static final int PARAMS_MESSAGE = 2;

        @Override
        protected Object[] doInBackground(Object... params) {

            // The array is returned when the server answered, null when the request failed.
            Object[] answerParams = new Object[4];
            answerParams[PARAMS_EMAIL] = params[PARAMS_EMAIL];
            answerParams[PARAMS_TITLE] = params[PARAMS_TITLE];
            answerParams[PARAMS_MESSAGE] = params[PARAMS_MESSAGE];

            Request req = new Request();
            // The request blocks, which is acceptable here because doInBackground runs off the UI
            // thread.
            String answer = req.feedback((String) answerParams[PARAMS_EMAIL], (String) answerParams[PARAMS_TITLE],
                    (String) params[PARAMS_MESSAGE]);

            // Only a null answer counts as failure; the content of a non-null answer is not
            // inspected.
            return answer != null ? answerParams : null;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // A failed request keeps the popup open with the typed text, so it can be sent again.
            if (result == null) {
                showToast(R.string.local_error);
                return;
            }
            showToast(R.string.fragment_popup_feedback_sent);
            // The activity may be gone by the time the task finishes; showToast makes the same
            // check itself.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
