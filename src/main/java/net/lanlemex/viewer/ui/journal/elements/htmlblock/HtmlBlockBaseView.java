/*
 * Base for the HTML block views: it inflates one layout holding a WebView, a no-connection
 * message, a retry button and a progress bar, and switches their visibility from WebView
 * callbacks. The constructor sets up the WebView, calls initSpecificParams and only then
 * isDownloadUrlOnLaunch, so a subclass can decide in the first whether the page loads at once. A
 * load error hides the page and shows the retry button, which reloads the failing URL. Saved state
 * lets an external page be restored on recreation, and clear destroys the WebView.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.DialUtils;

public abstract class HtmlBlockBaseView extends PageElementView implements View.OnClickListener {
	/**
	 * Saved-state keys; the second is joined with the block's object id and link, so each block
	 * keeps its own flag in a shared bundle.
	 */
	private static final String BUNDLE_EXTRA_INIT = "bundle_extra_init";
	private static final String BUNDLE_EXTRA_LOAD_URL = "BUNDLE_EXTRA_LOAD_URL";

	protected HtmlBlock htmlBlock;
	protected String journalPath;

	private WebView webView;
	private TextView textViewNoConnection;
	private Button buttonRetry;
	private ProgressBar waitingProgress;

	/**
	 * Set when progress first reaches 100 and never reset, so later loads no longer bring the
	 * progress bar back or hide the page.
	 */
	private boolean loaded = false;
	private boolean isPageHasError = false;
	private String lastFailingUrl;
	
	public HtmlBlockBaseView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle savedInstanceState) {
		super(context);

		// init params
		this.htmlBlock = htmlBlock;
		this.journalPath = journalPath;

		// init basic layout
		ViewGroup htmlLayout = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.html_block, this, false);

		// find views
		webView = (WebView)htmlLayout.findViewById(R.id.html_block_web_view);
		textViewNoConnection = (TextView)htmlLayout.findViewById(R.id.html_block_text_view_no_internet);
		buttonRetry = (Button)htmlLayout.findViewById(R.id.html_block_button_retry);
		buttonRetry.setOnClickListener(this);
		waitingProgress = (ProgressBar)htmlLayout.findViewById(R.id.html_block_progress_bar);

		webView.setWebChromeClient(new HtmlBlockWebChromeClient());
		webView.setWebViewClient(new HtmlBlockWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		addView(htmlLayout);
		// Must come before the isDownloadUrlOnLaunch checks below, since a subclass may set that
		// value here.
		initSpecificParams(htmlLayout);
		setOnClickListener(this);

		if (isDownloadUrlOnLaunch()) {
			waitingProgress.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
		} else {
			waitingProgress.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}

		if (htmlBlock.getLink() != null && htmlBlock.getLink().trim().length() > 0 && isDownloadUrlOnLaunch()) {
			if(htmlBlock.isInternal()) {
				webView.loadUrl("file:///" + journalPath + htmlBlock.getLink());
			} else {
				// Restores only when both flags were saved: the per-block key defaults to true, so
				// it reads false only if onSaveInstanceState wrote it for this same object id and
				// link; otherwise the link is loaded again.
				if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_EXTRA_INIT, false)
						&& !savedInstanceState.getBoolean(BUNDLE_EXTRA_LOAD_URL + htmlBlock.getObjectId() + htmlBlock.getLink(), true)) {
					webView.restoreState(savedInstanceState);
				} else {
					webView.loadUrl(htmlBlock.getLink());
				}
			}
		}
	}

	/**
	 * Destroys the WebView, so the view must not load or save state after this.
	 */
	@Override
	public void clear() {
		webView.clearCache(false);
		webView.clearAnimation();
		webView.destroy();
	}

	@Override
	public void onClick(View v) {

		// Logged for every click this listener gets, including taps on the view itself, which fall
		// to the default branch.
		LanlemexAnalytics.interactiveHtmlTapped();
		
		switch (v.getId()) {
		case R.id.html_block_button_retry:
			// lastFailingUrl is only set by onReceivedError, so the retry button is meaningful only
			// after an error has shown it.
			webView.loadUrl(lastFailingUrl);
			isPageHasError = false;
			textViewNoConnection.setVisibility(View.GONE);
			buttonRetry.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	protected abstract boolean isDownloadUrlOnLaunch();
	protected abstract void initSpecificParams(ViewGroup htmlLayout);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the two flags the constructor checks, then the WebView's own state into the same
		// bundle.
		outState.putBoolean(BUNDLE_EXTRA_INIT, true);
		outState.putBoolean(BUNDLE_EXTRA_LOAD_URL + htmlBlock.getObjectId() + htmlBlock.getLink(), false);
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	private class HtmlBlockWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			lastFailingUrl = failingUrl;
			// Set with or without a connection, so onPageFinished keeps the WebView hidden behind
			// the message and the retry button.
			isPageHasError = true;
			textViewNoConnection.setVisibility(View.VISIBLE);
			buttonRetry.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onReceivedError can fire before the load finishes, so the flag rather than the
			// callback order decides visibility.
			if (isPageHasError) {
				webView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns true for every URL, so the WebView never navigates on its own: tel: links dial,
		 * mailto: links go to a mail app, and anything else loads in this same WebView.
		 */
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
			return true;
		}
	}

	private class HtmlBlockWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			waitingProgress.setProgress(progress);
			// At 100 the bar hides and the page shows; below 100 the page is hidden only until the
			// first complete load, after which loaded keeps it visible.
			if (progress == 100) {
				waitingProgress.setVisibility(View.GONE);
				loaded = true;
				webView.setVisibility(View.VISIBLE);
			} else if(!loaded) {
				waitingProgress.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
		}
	}
}
