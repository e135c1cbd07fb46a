/*
 * Link view that records a phone-link event in analytics and then passes the stored number to
 * DialUtils.performCall when tapped.
 */
package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.utils.DialUtils;

@SuppressLint("ViewConstructor")
public class TelLinkView extends LinkView {
    private String targetNumber;

    public TelLinkView(Context context, String journalPath, String imagePath, String telLink) {
        super(context, imagePath, journalPath);
        this.targetNumber = telLink;
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View view) {
        // Analytics runs before the call, so the event is recorded whatever performCall then does.
        LanlemexAnalytics.internalLinkPhone(targetNumber);
        DialUtils.performCall(getContext(), targetNumber);
    }
}
