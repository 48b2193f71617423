package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Website238691: the file's URL goes to another app (a browser or download manager).
 */
final class SiteDownloadListener238691 implements DownloadListener {
	private final Website238691 page;

	SiteDownloadListener238691(Website238691 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
