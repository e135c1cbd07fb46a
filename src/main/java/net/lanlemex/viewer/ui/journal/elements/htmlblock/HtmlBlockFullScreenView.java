/*
 * Full-screen HTML block view that always loads its page as soon as it is built and adds nothing
 * to the base layout, so the progress bar and WebView are visible from the start.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;

@SuppressLint("ViewConstructor")
public class HtmlBlockFullScreenView extends HtmlBlockBaseView {

	public HtmlBlockFullScreenView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle savedInstanceState) {
		super(context, journalPath, htmlBlock, savedInstanceState);
	}

	@Override
	protected boolean isDownloadUrlOnLaunch() {
		return true;
	}

	@Override
	protected void initSpecificParams(ViewGroup htmlLayout) {
	}
}
