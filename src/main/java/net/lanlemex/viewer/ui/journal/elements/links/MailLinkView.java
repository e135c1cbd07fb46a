/*
 * Link view that opens a mail app chooser for the stored mailto link and records the tap in
 * analytics.
 */
package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.utils.EmailUtil;

@SuppressLint("ViewConstructor")
public class MailLinkView extends LinkView {

    private String link;

    public MailLinkView(Context context, String journalPath, String imagePath, String mailLink) {
        super(context, imagePath, journalPath);
        this.link = mailLink;
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View view) {
        // A link without the mailto: prefix makes the tap do nothing, and no analytics event is
        // sent.
        if (link.startsWith("mailto:")) {
            Intent emailIntent = EmailUtil.buildIntentAccordingLink(link);
            LanlemexAnalytics.internalLinkMail(link);
            // The chooser asks the user which app handles the mail each time, titled with the
            // openBy string.
            getContext().startActivity(Intent.createChooser(emailIntent, getContext().getString(R.string.openBy)));
        }
    }
}
