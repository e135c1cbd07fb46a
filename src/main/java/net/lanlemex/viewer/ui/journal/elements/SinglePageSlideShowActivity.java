/*
 * Shows one journal image full screen. The activity reads the journal path and the SingleImage
 * from its launching intent, builds a full-screen SingleSlideShowView as its whole content and
 * finishes when closeClickSingle is called; start and stop are reported to analytics.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SingleImage;

public class SinglePageSlideShowActivity extends Activity{

	public static final String JOURNAL_PATH_EXTRA = "JOURNAL_PATH_EXTRA";
    public static final String SLIDE_SHOW_EXTRA = "EXTRA_SLIDE_SHOW";
    @SuppressLint("AppCompatMethod") @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
     // Must run before setContentView, because Android rejects window features requested after the
     // content is set.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String journalPath = intent.getStringExtra(JOURNAL_PATH_EXTRA);
        // The image arrives as a Serializable extra under SLIDE_SHOW_EXTRA, put there by
        // SingleSlideShowView.startFullScreen.
        SingleImage slideShow = 
        		(SingleImage) intent.getSerializableExtra(SinglePageSlideShowActivity.SLIDE_SHOW_EXTRA);
        		SingleSlideShowView slideShowView = 
        		 new SingleSlideShowView(this, journalPath, slideShow, true);
        setContentView(slideShowView);
         // In full-screen mode the view sets its own btn to GONE; this finds that button in the
         // content and raises it above the image.
         Button close = (Button) findViewById(R.id.btn);
         close.bringToFront();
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
    
    public void closeClickSingle(View v ) {
    	finish();
    }

	
}
