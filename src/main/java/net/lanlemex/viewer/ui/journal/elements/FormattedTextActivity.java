/*
 * A full-screen activity that shows one formatted text block in a FormattedTextWebView. Callers
 * create the intent with build, which stores the journal path and the serializable block as
 * extras; onCreate reads them back and passes the saved state on to the view. The view's web
 * history is saved and restored across recreation. Back presses step back through that history
 * before the activity closes.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;

public class FormattedTextActivity extends Activity {

    public static final String JOURNAL_PATH_EXTRA = "JOURNAL_PATH_EXTRA";
    public static final String TEXT_BLOCK_EXTRA = "TEXTBLOCK_SHOW_EXTRA";

	private FormattedTextWebView formattedTextWebView;

	@SuppressLint("AppCompatMethod")
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // The title has to be removed before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String journalPath = getJournalPath();
        FormattedTextBlock textBlock = getTextBlock();

		// On recreation icicle is non-null, and the view restores its saved web history instead of
		// loading the file again.
		formattedTextWebView = new FormattedTextWebView(this, journalPath, textBlock, icicle);
        setContentView(formattedTextWebView);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The web view's state goes into the bundle before the superclass saves the rest.
		formattedTextWebView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onStart() {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
      }

      @Override
      protected void onStop() {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
      }

    @Override
    public void onBackPressed() {
    	// The activity closes only when the web view has no earlier page to return to.
    	if(!formattedTextWebView.handleBackPress())
    		super.onBackPressed();
    }

    /**
     * Uses the public void method with a View parameter that an XML android:onClick attribute
     * needs.
     */
    public void closeClick(View v) {
    	finish();
    }

    public static Intent build(Context context, String path, FormattedTextBlock textBlock) {
        Intent intent = new Intent(context, FormattedTextActivity.class);
        intent.putExtra(JOURNAL_PATH_EXTRA, path);
        intent.putExtra(TEXT_BLOCK_EXTRA, textBlock);
        return intent;
    }

    private String getJournalPath() {
        return getIntent().getStringExtra(JOURNAL_PATH_EXTRA);
    }

    private FormattedTextBlock getTextBlock() {
        // The cast matches build, which stores the block as a Serializable extra; it yields null
        // if the activity was started without that extra.
        return (FormattedTextBlock) getIntent().getSerializableExtra(TEXT_BLOCK_EXTRA);
    }
}
