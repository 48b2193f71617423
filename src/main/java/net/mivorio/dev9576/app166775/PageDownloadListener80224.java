package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Custompage80224: the file's URL goes to another app (a browser or download manager).
 */
final class PageDownloadListener80224 implements DownloadListener {
	private final Custompage80224 page;

	PageDownloadListener80224(Custompage80224 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
