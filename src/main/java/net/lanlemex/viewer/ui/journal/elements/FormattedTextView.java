/*
 * A page element for a formatted text block that opens the full text in FormattedTextActivity.
 * When the block asks for its image, the image is loaded from the journal folder and stretched to
 * fill the view. Otherwise a built-in button drawable is shown, and a click opens the text.
 * Touches on the view itself are counted in pairs, and the second one of a pair opens the text if
 * the base class has flagged a confirmed single tap.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.StringUtilities;

@SuppressLint("ViewConstructor")
public class FormattedTextView extends PageElementView {

	private String journalPath;

	private FormattedTextBlock textBlock;

	/**
	 * Flips on each touch event, so every second event is the one that checks for a tap.
	 */
	private boolean onTouchEventFiredOnce = false;

	public FormattedTextView(Context context, String journalPath, FormattedTextBlock textBlock) {
		super(context);
		this.journalPath = journalPath;
		this.textBlock = textBlock;

		String path = journalPath + textBlock.getImagePath();

		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ScaleType.FIT_XY);

		if (textBlock.isShowImage()) {
			if (!StringUtilities.isNullOrEmpty(path)) {
				ImageDownloaderWrapper.loadFromFileSystemAndDisplay(path, iv);
			}
		} else {
			iv.setImageResource(R.drawable.formatted_text_button);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFullScreen();
				}
			});
		}

		addView(iv);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Logged on every touch event, not once per tap.
        LanlemexAnalytics.interactiveTextTap();
		// First event: sets the flag and does nothing else. Second event: clears the flag and
		// opens the text only if onSingleTapConfirmed is true, which is then reset.
		if (onTouchEventFiredOnce) {
			if (onSingleTapConfirmed) {
				onSingleTapConfirmed = false;
				openFullScreen();
			}
			onTouchEventFiredOnce = false;
		} else {
			onTouchEventFiredOnce = true;
		}
		// Returning false leaves the event unhandled by this view.
		return false;
	}

	private void openFullScreen() {

		// A block with no text file name does nothing when tapped.
		if (!StringUtilities.isNullOrEmpty(textBlock.getTextFile())) {

            Context context = getContext();
            // A missing context is reported as an exception instead of failing later in
            // startActivity.
            if(context == null) {
                throw new IllegalStateException("Context is null from getContext");
            }
            Intent intent = FormattedTextActivity.build(context, journalPath, textBlock);
            context.startActivity(intent);
		}
	}

	@Override
	public void clear() {
	}
}
