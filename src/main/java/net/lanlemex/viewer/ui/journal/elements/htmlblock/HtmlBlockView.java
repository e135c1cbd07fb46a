/*
 * In-page HTML block view: when the block asks for a preview image and names one, that image
 * becomes the layout's background and a tap opens the block in FullScreenHtmlBlockActivity without
 * loading the page here; otherwise the page loads in place.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.StringUtilities;

@SuppressLint("ViewConstructor")
public class HtmlBlockView extends HtmlBlockBaseView {

	/**
	 * initSpecificParams sets this from inside the base constructor, which reads it right after;
	 * this initializer to false runs only once super returns.
	 */
	private boolean isDownloadUrlOnLaunch = false;

	public HtmlBlockView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle savedInstanceState) {
		super(context, journalPath, htmlBlock, savedInstanceState);
	}

	@Override
	protected void initSpecificParams(ViewGroup htmlLayout) {
		// Without an image path the block has no preview and loads its page in place.
		String imageFullPath = journalPath + htmlBlock.getImagePath();
		if(htmlBlock.isShowImagePath() && !StringUtilities.isNullOrEmpty(htmlBlock.getImagePath())) {
			Bitmap backgroundBitmap = FileManager.getInstance().getFromSDCard(imageFullPath);

			htmlLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
			htmlLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity rebuilds the block from the serialized extra together with the
					// same journal path.
					Intent intent = new Intent(getContext(), FullScreenHtmlBlockActivity.class);
					intent.putExtra(FullScreenHtmlBlockActivity.EXTRA_HTML_BLOCK, htmlBlock);
					intent.putExtra(FullScreenHtmlBlockActivity.EXTRA_JOURNAL_PATH, journalPath);
					getContext().startActivity(intent);
				}
			});
			isDownloadUrlOnLaunch = false;
		} else {
			isDownloadUrlOnLaunch = true;
		}
	}

	@Override
	protected boolean isDownloadUrlOnLaunch() {
		return isDownloadUrlOnLaunch;
	}
}
