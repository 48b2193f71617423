package net.mivorio.dev9576.app166775;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * What the web pages' WebViewClients share: web and file links stay in the WebView, other schemes
 * (mailto:, tel:, market:, ...) go to other apps, and the page's refresh spinner follows each load.
 */
abstract class PageLoadClient extends WebViewClient {

	/** Sets the page's loading flag and shows or hides its refresh spinner. */
	abstract void setLoading(boolean loading);

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
			return false;
		}
		IntentLauncher.launch(view.getContext(), url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		setLoading(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		setLoading(false);
	}
}
