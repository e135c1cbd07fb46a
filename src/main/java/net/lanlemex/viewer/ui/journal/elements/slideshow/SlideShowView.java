/*
 * Inline slide show element. It shows the first slide as a preview unless the slide show is
 * transparent, and on a tap opens FullScreenSlideShowActivity with the journal path and the
 * SlideShow as extras.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

@SuppressLint("ViewConstructor")
public class SlideShowView extends PageElementView implements View.OnClickListener {
    /**
     * Kept so startFullScreen can pass the same SlideShow to the activity, which reads it back
     * with getSerializableExtra.
     */
    private SlideShow slideShow;
    private String journalPath;

    public SlideShowView(Context context, String journalPath, SlideShow slideShow) {
        super(context);
        this.slideShow = slideShow;
        this.journalPath = journalPath;
        ViewGroup slideShowLayout = (ViewGroup) layoutInflater.inflate(R.layout.slide_show, this, false);
        // The listener is set on the inflated root, and onClick reacts only when the clicked
        // view's id is slide_show_image_view_main_layout.
        slideShowLayout.setOnClickListener(this);

        // A transparent slide show loads no preview, but the layout is still added and stays
        // clickable.
        if (!slideShow.isTransparent()) {
            List<String> slideShowElements = slideShow.getSlide();

            // A null list, an empty list or a null first entry also skips the preview without
            // error, and a tap still opens full screen.
            if (slideShowElements != null && !slideShowElements.isEmpty()) {
                String slideShowFirstElement = slideShowElements.get(0);

                if (slideShowFirstElement != null) {
                    String slideShowFirstElementImagePath = journalPath + slideShowFirstElement;
                    ImageView imageViewFirstElement = (ImageView) slideShowLayout.findViewById(R.id.slide_show_image_view_first_element);
                    ImageDownloaderWrapper.loadFromFileSystemAndDisplay(slideShowFirstElementImagePath, imageViewFirstElement);
                }
            }
        }

        addView(slideShowLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_show_image_view_main_layout:
                startFullScreen();
        }
    }

    private void startFullScreen() {
        Intent intent = new Intent(getContext(), FullScreenSlideShowActivity.class);
        intent.putExtra(FullScreenSlideShowActivity.JOURNAL_PATH_EXTRA, journalPath);
        intent.putExtra(FullScreenSlideShowActivity.EXTRA_SLIDE_SHOW, slideShow);
        getContext().startActivity(intent);
    }

    @Override
    public void clear() {
    }
}
