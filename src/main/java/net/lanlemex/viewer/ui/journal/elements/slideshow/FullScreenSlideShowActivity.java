/*
 * Activity that shows a slide show full screen from the journal path and SlideShow passed as
 * extras, and closes when its close button is tapped.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenSlideShowActivity extends BaseFullScreenActivity implements View.OnClickListener {
    /**
     * Callers put the SlideShow under this key as a Serializable, to match getSerializableExtra in
     * onCreate.
     */
    public final static String EXTRA_SLIDE_SHOW = "EXTRA_SLIDE_SHOW";
    public final static String JOURNAL_PATH_EXTRA = "EXTRA_JOURNAL_PATH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String journalPath = intent.getStringExtra(JOURNAL_PATH_EXTRA);
        SlideShow slideShow = (SlideShow) intent.getSerializableExtra(EXTRA_SLIDE_SHOW);
        SlideShowFullScreenView slideShowFullScreenView = new SlideShowFullScreenView(this, journalPath, slideShow);
        setContentView(slideShowFullScreenView);
        // The close button is in the layout inflated by SlideShowFullScreenView, so it can be
        // found only after setContentView. bringToFront keeps it drawn above the pager.
        ImageButton buttonClose = (ImageButton) findViewById(R.id.slide_show_full_screen_button_close);
        buttonClose.setOnClickListener(this);
        buttonClose.bringToFront();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_show_full_screen_button_close:
                finish();
                break;
        }
    }
}
