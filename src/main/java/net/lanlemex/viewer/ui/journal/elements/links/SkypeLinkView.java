/*
 * Link view that tries to start a privileged call to the stored target through two activity names
 * in one package. It checks that each name resolves before launching, and shows a long toast when
 * neither does.
 */
package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.utils.IntentUtils;
import net.lanlemex.viewer.utils.Log;

@SuppressLint("ViewConstructor")
public class SkypeLinkView extends LinkView {
    private String targetSkypeNumber;
    private final static String SKYPE_PATH_GENERAL = "com.skype.raider";
    private final static String SKYPE_PATH_OLD = SKYPE_PATH_GENERAL + ".contactsync.ContactSkypeOutCallStartActivity";
    private final static String SKYPE_PATH_NEW = SKYPE_PATH_GENERAL + ".Main";
    private static final String ANDROID_INTENT_ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

    public SkypeLinkView(Context context, String journalPath, String imagePath, String targetSkypeNumber) {
        super(context, imagePath, journalPath);
        this.targetSkypeNumber = targetSkypeNumber;
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View view) {
        Log.i("Output URL", targetSkypeNumber);

        Intent skypeIntent = new Intent().setAction(ANDROID_INTENT_ACTION_CALL_PRIVILEGED);
        // The stored target is parsed unchanged as the intent data, so it must already be a URI
        // that the target activity accepts.
        skypeIntent.setData(Uri.parse(targetSkypeNumber));
        // setClassName changes skypeIntent and returns it. This line checks the intent against
        // SKYPE_PATH_NEW first, and the else branch retargets the same intent to SKYPE_PATH_OLD.
        if (IntentUtils.isIntentAvailable(getContext(), skypeIntent.setClassName(SKYPE_PATH_GENERAL, SKYPE_PATH_NEW))) {
            getContext().startActivity(skypeIntent);
        } else if (IntentUtils.isIntentAvailable(getContext(), skypeIntent.setClassName(SKYPE_PATH_GENERAL, SKYPE_PATH_OLD))) {
            getContext().startActivity(skypeIntent);
        } else {
            Toast.makeText(getContext(), R.string.skype_not_setup, Toast.LENGTH_LONG).show();
        }
    }
}
