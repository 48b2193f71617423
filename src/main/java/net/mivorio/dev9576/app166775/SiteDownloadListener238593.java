package net.mivorio.dev9576.app166775;

import android.webkit.DownloadListener;

/**
 * The downloads of Website238593: the file's URL goes to another app (a browser or download manager).
 */
final class SiteDownloadListener238593 implements DownloadListener {
	private final Website238593 page;

	SiteDownloadListener238593(Website238593 page) {
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentLauncher.launch(page, url);
	}
}
