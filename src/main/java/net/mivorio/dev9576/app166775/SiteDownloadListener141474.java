package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Website141474: the file's URL goes to another app (a browser or download manager).
 */
final class SiteDownloadListener141474 implements DownloadListener {
	private final Website141474 page;

	SiteDownloadListener141474(Website141474 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
