/*
 * Shows a single HTML block full screen: onCreate reads the block and its journal folder path from
 * the launching intent and hands them, with the saved state, to a new HtmlBlockFullScreenView, and
 * state saving is forwarded to that view.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenHtmlBlockActivity extends BaseFullScreenActivity {
	public static final String EXTRA_HTML_BLOCK = "EXTRA_HTML_BLOCK";
	public static final String EXTRA_JOURNAL_PATH = "EXTRA_JOURNAL_PATH";

	private HtmlBlockFullScreenView htmlBlockFullScreenView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		HtmlBlock htmlBlock = (HtmlBlock)intent.getSerializableExtra(EXTRA_HTML_BLOCK);
		String journalPath = intent.getStringExtra(EXTRA_JOURNAL_PATH);

		htmlBlockFullScreenView = new HtmlBlockFullScreenView(this, journalPath, htmlBlock, icicle);
		setContentView(htmlBlockFullScreenView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the view store its WebView state and flags in the bundle, so the next onCreate can
		// restore the page instead of loading it again.
		htmlBlockFullScreenView.onSaveInstanceState(outState);
	}
}
