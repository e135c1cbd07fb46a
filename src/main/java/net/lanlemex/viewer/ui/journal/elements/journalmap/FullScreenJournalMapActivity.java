/*
 * Shows a journal map full screen: onCreate reads the serialized JournalMap and its folder path
 * from the launching intent and gives them, with the saved state bundle, to a new
 * JournalMapFullScreenView.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenJournalMapActivity extends BaseFullScreenActivity {
	public static final String EXTRA_JOURNAL_MAP = "EXTRA_JOURNAL_MAP";
	public static final String EXTRA_JOURNAL_MAP_PATH = "EXTRA_JOURNAL_MAP_PATH";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		JournalMap map = (JournalMap)intent.getSerializableExtra(EXTRA_JOURNAL_MAP);
		String journalMapPath = intent.getStringExtra(EXTRA_JOURNAL_MAP_PATH);

		// The map comes before the path in this constructor's argument order.
		setContentView(new JournalMapFullScreenView(this, map, journalMapPath, icicle));
	}
}
