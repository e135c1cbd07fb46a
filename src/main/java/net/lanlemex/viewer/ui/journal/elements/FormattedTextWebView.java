/*
 * A page element that shows a text block's HTML file in a WebView with JavaScript on, inside the
 * inflated text_block layout, which supplies a close button and a progress bar. The HTML name
 * comes from the text file name without its last four characters; if that HTML file is missing, it
 * is created by copying the text file. The page is loaded from a file URL, or restored from saved
 * state on recreation. Tel and mailto links go to other apps; all other links load in the same
 * WebView. handleBackPress walks its history and clear destroys it.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.DialUtils;

@SuppressLint("ViewConstructor")
public class FormattedTextWebView extends PageElementView {

	private WebView webView;
	private ProgressBar waitingProgress;

	ViewGroup textLayout;

	@SuppressLint("SetJavaScriptEnabled")
	public FormattedTextWebView(Context context,
							 String journalPath, FormattedTextBlock textBlock, Bundle savedInstanceState) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false returns the layout itself, which is added to this view
		// only at the end of the constructor.
		this.textLayout = (ViewGroup) inflater.inflate(R.layout.text_block, this, false);

		if(textLayout == null) {
			throw new IllegalStateException("textLayout null after inflate text_block");
		}

		textLayout.setBackgroundColor(Color.TRANSPARENT);

		waitingProgress = (ProgressBar) textLayout.findViewById(R.id.progressbar);

		final ImageButton closeBtn = (ImageButton) textLayout.findViewById(R.id.btn);

		closeBtn.setVisibility(VISIBLE);
		// The bar shows from the start and is hidden by the chrome client once progress reaches
		// 100.
		waitingProgress.setVisibility(VISIBLE);

		webView = new WebView(getContext());
		RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(rellp);
		textLayout.addView(webView);
		webView.setBackgroundColor(Color.WHITE);
		waitingProgress.setBackgroundColor(Color.WHITE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		String textFile = textBlock.getTextFile();
		// The last four characters are taken to be the extension with its dot: "story.txt" gives
		// "story", and the file looked up is "story.html". A name shorter than four characters
		// throws StringIndexOutOfBoundsException.
		String htmlFile = textFile.substring(0, textFile.length()-4);

		File fileHTML = new File(journalPath + File.separator + htmlFile + ".html");
		if (!fileHTML.exists()) { // html doesn't exist yet, create it from the text file
			FileManager.getInstance().copyFile(journalPath, textFile, htmlFile + ".html");
		}

		textFile = "file://" + journalPath + htmlFile + ".html";

		// A saved bundle restores the WebView's history and current page, so the file is not
		// reloaded over it.
		if (savedInstanceState == null) {
			webView.loadUrl(textFile);
		} else {
			webView.restoreState(savedInstanceState);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				waitingProgress.setProgress(progress);

				// Each progress report between 0 and 99 shows the bar again; 100 hides it.
				if (progress == 100) {
					waitingProgress.setVisibility(GONE);
				} else {
					waitingProgress.setVisibility(VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new InternalWebViewClient());

		// The WebView was added after the inflated children, so without this it would cover the
		// close button.
		closeBtn.bringToFront();

		addView(textLayout);
	}

	/**
	 * Returns true only when the WebView had history to go back to, and the caller then skips its
	 * own back handling.
	 */
	public boolean handleBackPress() {
		boolean retValue = false;

		if(webView.canGoBack()) {
			webView.goBack();
			retValue = true;
		}

		return retValue;
	}

	public class InternalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")) {
				DialUtils.performCall(getContext(), url);
			} else if(url.startsWith("mailto:")) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse(url);
				emailIntent.setData(data);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				try {
					getContext().startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					// No app handles mail links here; the tap does nothing.
				}
			} else {
				webView.loadUrl(url);
			}

			// Returning true means the WebView never navigates by itself; every URL takes one of
			// the three branches above.
			return true;
		}
	}

	@Override
	public void clear() {
		// After destroy the WebView must not be used again, so this is only for the end of the
		// element's life.
		webView.clearCache(false);
		webView.clearAnimation();
		webView.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		// Saves the WebView's history into the same bundle that the constructor later gets as
		// savedInstanceState.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}


}
